/*
 * Bundles a shape label with timing, spectral and statistical features of one signal as immutable
 * values.
 */
package com.galnolio.collector

/**
 * Going by their names, width and rise/fall fields count samples, and frequency fields use hertz.
 */
data class MagDna(
    val shape: String,
    val fwhmSamples: Int,
    val asymmetry: Float,
    val riseTimeSamples: Int,
    val fallTimeSamples: Int,
    val dominantFreqHz: Float,
    val spectralCentroidHz: Float,
    val spectralEntropy: Float,
    val zeroCrossingRate: Float,
    val meanRaw: Float,
    val stdevRaw: Float,
    val skewness: Float,
    val kurtosis: Float,
)
