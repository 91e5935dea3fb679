package com.galnolio.collector

/**
 * A single calibration session.
 */
data class CalibrationSession(
    val sessionId: String,
    val deviceType: String,
    val deviceTypeLabel: String,        // Human-readable label
    val targetCode: String,             // Selected target code
    val targetLabel: String,            // Human-readable
    val gpsLat: Double,
    val gpsLon: Double,
    val gpsAlt: Double,
    val gpsAccuracy: Float,
    val background: Float,
    val calibrationIqr: Float,
    val sampleCount: Int,
    val peakAnomaly: Int,
    val minAnomaly: Int,
    val signalPP: Int,                  // Peak-to-peak signal
    val rawSamples: List<Int>,
    val rawSamplesX: List<Int>? = null, // Per-axis samples
    val rawSamplesY: List<Int>? = null,
    val rawSamplesZ: List<Int>? = null,
    val depthCm: Int? = null,        // null = unknown
    val sensorHeightCm: Int? = null, // null = unknown
    val objectSizeCm: Int? = null,   // null = unknown
    val objectMaterial: String = "", // "" = unspecified
    val confidence: String = "medium",
    val isCalibrationStandard: Boolean = false,
    val notes: String = "",             // Free-text notes
    val allowNoGps: Boolean = false,    // User explicitly overrode GPS requirement
    val qualityScore: Int = 0,
    val sampleRateHz: Float = 0f,       // Measured sample rate
    // Per-axis magnetic fingerprint
    val dna: MagDna? = null,
    // Optional visual snapshot of the detected object
    val visualSignature: VisualSignature? = null
)
