/*
 * Turns a list of integer samples into a MagDna record of shape features plus a shape label.
 * analyze first subtracts the baseline. It then computes the moments (mean, standard deviation,
 * skew and excess kurtosis) and finds the dominant extreme with its half-height width and its rise
 * and fall widths. It also gets the centre of mass, the zero-crossing rate and a DFT over at most
 * 32 bins. Finally it picks the label from an ordered chain of thresholds. The class keeps no
 * per-call state, so each call stands alone.
 */
package com.galnolio.collector;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * On-device MagDNA signal classification.
 *
 * Classes: SHARP_PEAK | WIDE_HILL | NEGATIVE_DIP | PERIODIC | PLATEAU | NOISY | UNKNOWN
 * (INSUFFICIENT for fewer than 20 samples)
 */
public final class MagDnaAnalyzer {
	public static final int $stable = 0;
	public static final MagDnaAnalyzer INSTANCE = new MagDnaAnalyzer();

	private MagDnaAnalyzer() {}

	private static final int MAX_FREQ_BINS = 32;

	public final MagDna analyze(List<Integer> samples, float baseline, float sampleRateHz) {
		Intrinsics.checkNotNullParameter(samples, "samples");
		// With fewer than 20 samples it returns INSUFFICIENT with every numeric field zero, before
		// any statistic is computed.
		if (samples.size() < 20) return new MagDna("INSUFFICIENT", 0, 0.0f, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		int n = samples.size();

		float[] arr = new float[n];
		for (int i = 0; i < n; i++) {
			arr[i] = samples.get(i) - baseline;
		}

		float sum = 0.0f;
		for (int i = 0; i < n; i++) sum += arr[i];
		float mean = sum / n;

		double var = 0.0;
		for (int i = 0; i < n; i++) { float d = arr[i] - mean; var += d * d; }
		float std = (float) Math.sqrt(var / n);
		// Skew and kurtosis divide by std, so for a flat signal (std at most 1e-6) both are set to
		// 0 rather than NaN or infinity.
		boolean stdOk = std > 1.0E-6f;

		float skew;
		if (stdOk) {
			double s3 = 0.0;
			for (int i = 0; i < n; i++) s3 += Math.pow((arr[i] - mean) / std, 3.0);
			skew = (float) (s3 / n);
		} else {
			skew = 0.0f;
		}
		float kurt;
		if (stdOk) {
			double s4 = 0.0;
			for (int i = 0; i < n; i++) s4 += Math.pow((arr[i] - mean) / std, 4.0);
			// Subtracting 3 gives excess kurtosis, so normally distributed samples score about 0.
			kurt = (float) ((s4 / n) - 3.0);
		} else {
			kurt = 0.0f;
		}

		int peakIdx = 0; int minIdx = 0;
		float peakVal = arr[0]; float minVal = arr[0];
		for (int i = 1; i < n; i++) {
			if (arr[i] > peakVal) { peakVal = arr[i]; peakIdx = i; }
			if (arr[i] < minVal)  { minVal  = arr[i]; minIdx  = i; }
		}
		// The extreme with the larger magnitude wins, and ties go to the positive peak.
		boolean peakPos = Math.abs(peakVal) >= Math.abs(minVal);
		int extremeIdx = peakPos ? peakIdx : minIdx;
		float extremeVal = peakPos ? peakVal : minVal;

		float halfTarget = extremeVal / 2.0f;
		int left = extremeIdx;
		int right = extremeIdx;
		// Each walk stops on the first sample past half the extreme value, or at an array end. For
		// example, samples above half at indices 3..8 give left 2, right 9, width 7.
		if (peakPos) {
			while (left > 0 && arr[left] > halfTarget) left--;
			while (right < n - 1 && arr[right] > halfTarget) right++;
		} else {
			while (left > 0 && arr[left] < halfTarget) left--;
			while (right < n - 1 && arr[right] < halfTarget) right++;
		}
		int width = right - left;

		int edgeWidth = 0; int tailWidth = 0;
		float lowLevel = 0.1f * extremeVal;
		float highLevel = 0.9f * extremeVal;
		// Edge and tail widths are measured only for a positive extreme. Dips keep 0.
		if (peakPos) {
			// Rise: from the first sample reaching 10% to the first reaching 90% (at most the extreme)
			int edgeStart = 0;
			int edgeEnd = 0;
			// The loop always ends by extremeIdx at the latest, so edgeEnd never moves past the
			// extreme.
			while (true) {
				if (arr[edgeEnd] >= lowLevel && edgeStart == 0) edgeStart = edgeEnd;
				if (arr[edgeEnd] >= highLevel || edgeEnd == extremeIdx) break;
				edgeEnd++;
			}
			edgeWidth = edgeEnd - edgeStart;
			// If no sample after the extreme drops to 10%, tailEnd stays at the last index.
			int tailEnd = n - 1;
			int tailStart = extremeIdx;
			for (int i = extremeIdx; i < n; i++) {
				if (arr[i] <= highLevel && tailStart == extremeIdx) tailStart = i;
				if (arr[i] <= lowLevel) { tailEnd = i; break; }
			}
			tailWidth = tailEnd - tailStart;
		}

		double sabs = 0.0; double smass = 0.0;
		for (int i = 0; i < n; i++) {
			double ab = Math.abs((double) arr[i]);
			smass += i * ab;
			sabs += ab;
		}
		// Each index is weighted by absolute amplitude. A signal that is zero everywhere falls
		// back to the midpoint.
		float centreOfMass = sabs > 0.0 ? (float) (smass / sabs) : (n / 2.0f);
		// This maps the centre of mass to -1..1 around the midpoint. For n = 100 and centre 75:
		// (75 - 50) / 50 = 0.5.
		float peakOffset = RangesKt.coerceIn((centreOfMass - (n / 2.0f)) / (n / 2.0f), -1.0f, 1.0f);

		int crossings = 0;
		for (int i = 1; i < n; i++) {
			if ((arr[i - 1] >= 0.0f && arr[i] < 0.0f) || (arr[i - 1] < 0.0f && arr[i] >= 0.0f)) crossings++;
		}
		float crossingRate = crossings / (float) n;

		// K is half the sample count, capped at 32. For n = 40, K = 20 bins covering harmonics
		// 1..20, and the zero-frequency term is skipped.
		int K = n / 2;
		if (MAX_FREQ_BINS <= K) K = MAX_FREQ_BINS;
		float[] power = new float[K];
		for (int k = 1; k <= K; k++) {
			double re = 0.0; double im = 0.0;
			for (int i = 0; i < n; i++) {
				double angle = (-2.0 * Math.PI * k * i) / n;
				re += arr[i] * Math.cos(angle);
				im += arr[i] * Math.sin(angle);
			}
			power[k - 1] = (float) Math.sqrt(re * re + im * im);
		}
		int domIdx = 0;
		for (int i = 0; i < K; i++) if (power[i] > power[domIdx]) domIdx = i;
		// Slot i holds harmonic i + 1. With domIdx 2, 25 Hz and n = 50, the peak is 3 * 25 / 50 =
		// 1.5 Hz.
		float peakFreqHz = ((domIdx + 1) * sampleRateHz) / n;

		float psum = 0.0f;
		for (int i = 0; i < K; i++) psum += power[i];
		double spectralEntropy;
		double weightedFreq;
		if (psum > 0.0) {
			double entropy = 0.0;
			weightedFreq = 0.0;
			for (int i = 0; i < K; i++) {
				double p = power[i] / (double) psum;
				double freq = (((i + 1) * sampleRateHz) / n) * power[i];
				weightedFreq += freq;
				if (p > 1.0E-9) entropy -= p * Math.log(p);
			}
			spectralEntropy = entropy;
		} else {
			spectralEntropy = 0.0;
			weightedFreq = 0.0;
		}
		// The 1e-9 term keeps a zero spectrum from dividing by zero, which gives 0 Hz.
		float meanFreqHz = (float) (weightedFreq / (psum + 1.0E-9));
		// Dividing by log K makes evenly spread power score 1. Since n is at least 20, K is at
		// least 10, so log K is positive.
		float normEntropy = RangesKt.coerceIn((float) (spectralEntropy / Math.log(K)), 0.0f, 1.0f);

		String shape;
		// The tests run in order and the first match wins. A flat, high-entropy spectrum is NOISY
		// even when a dip exists. For n = 50, a width of 25 fails the 30 limit but exceeds 20, so
		// it is PLATEAU. SHARP_PEAK also needs the peak above twice std, otherwise the result is
		// UNKNOWN.
		if (normEntropy > 0.85f && Math.abs(kurt) < 1.0f) shape = "NOISY";
		else if (crossingRate > 0.2f && Math.abs(kurt) < 1.5f) shape = "PERIODIC";
		else if (!peakPos) shape = "NEGATIVE_DIP";
		else if (width > 0.6f * n) shape = "WIDE_HILL";
		else if (width > 0.4f * n) shape = "PLATEAU";
		else if (1 <= width && width <= (int) (0.4f * n) && Math.abs(peakVal) > 2.0f * std) shape = "SHARP_PEAK";
		else shape = "UNKNOWN";

		return new MagDna(shape, width, peakOffset, edgeWidth, tailWidth, peakFreqHz, meanFreqHz, normEntropy, crossingRate, mean, std, skew, kurt);
	}
}
