package com.galnolio.collector

/**
 * Represents the extracted visual features of a scanned image.
 */
data class VisualSignature(
    val aspectRatio: Float,
    val edgeSmoothness: Float,       // 0 = very rough/fractal, 1 = very smooth/clean
    val symmetryIndex: Float,        // max of H/V mirror similarity
    val normalizedArea: Float,       // fg pixels / total pixels (foreground density)
    val shapeComplexity: Float,      // 0 = simple/uniform, 1 = very complex/noisy
    val centroidX: Float,            // edge-pixel center-of-mass, normalized 0-1
    val centroidY: Float,            // edge-pixel center-of-mass, normalized 0-1
    val boundingBoxRatio: Float,     // ratio of bounding-box width/height (elongation)
    val contourComplexity: Float,    // perimeter² / (area × total pixels), clamped 0-1
    val symmetryAxis: String,        // "horizontal", "vertical", "both", "none"
    val semanticDescription: String, // human-readable shape description

    // Radial contour points sampled clockwise around the edge-pixel centroid.
    // Coordinates are normalized 0..1 (x right, y down). Capped to 40 points.
    val geometryVectors: List<VectorPoint>,

    // Strong-corner / feature points detected by an NMS gradient operator.
    // Same coordinate convention as geometryVectors. Capped to 10 points.
    val featurePoints: List<VectorPoint>
)
