/*
 * Feeds MagDnaAnalyzer synthetic traces and checks the shape label it gives each, plus the peak's
 * width, rise and fall in samples.
 */
package com.galnolio.collector

import java.util.Random
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Test

class MagDnaAnalyzerTest {

    private fun analyze(samples: List<Int>) = MagDnaAnalyzer.INSTANCE.analyze(samples, 500f, 50f)

    @Test
    fun classifiesTheShapeOfARecording() {
        // Flat at 500 except indices 61 to 69, rising by 40 a step to 700 at index 65.
        val bump = List(100) { i -> 500 + maxOf(0, 40 * (5 - abs(i - 65))) }   // 0 … 200 … 0 around 65
        val peak = analyze(bump)
        assertEquals("SHARP_PEAK", peak.shape)
        assertEquals(6, peak.fwhmSamples)
        assertEquals(4, peak.riseTimeSamples)
        assertEquals(4, peak.fallTimeSamples)
        assertEquals("NEGATIVE_DIP", analyze(bump.map { 1000 - it }).shape)
        val random = Random(7)
        // The seed makes the noise the same on every run.
        assertEquals("NOISY", analyze(List(200) { 500 + (random.nextGaussian() * 30).toInt() }).shape)
        assertEquals("INSUFFICIENT", analyze(List(19) { 500 }).shape)
    }
}
