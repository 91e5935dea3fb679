/*
 * Holds one position fix; the defaults, with hasLocation false, mean no fix yet.
 */
package com.galnolio.collector

data class GpsState(
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val alt: Double = 0.0,
    val accuracy: Float = 0f,
    val hasLocation: Boolean = false,
)
