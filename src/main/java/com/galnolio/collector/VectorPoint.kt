/*
 * Holds one 2D point tagged with a type, "contour" unless given.
 */
package com.galnolio.collector

data class VectorPoint(val x: Float, val y: Float, val type: String = "contour")
