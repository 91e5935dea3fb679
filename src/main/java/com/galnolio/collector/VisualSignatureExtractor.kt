package com.galnolio.collector

import android.graphics.Bitmap

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Extracts rich visual features from a scan frame bitmap.
 * No ML, no API calls — pure Android/Kotlin image processing.
 */
object VisualSignatureExtractor {

    private const val W = 64
    private const val H = 64
    private const val FG_THRESHOLD = 0.10f   // |pixel - mean| > threshold → foreground
    private const val EDGE_THRESHOLD = 0.12f  // gradient magnitude threshold
    private const val HIST_BINS = 16
    private const val MAX_CONTOUR_PTS = 40
    private const val MAX_FEATURE_PTS = 10
    private const val NMS_RADIUS = 3

    fun extract(bitmap: Bitmap): VisualSignature? {
        if (bitmap.width < 4 || bitmap.height < 4) return null

        val aspectRatio = bitmap.width.toFloat() / bitmap.height

        // Downsample to W×H for fast processing
        val scaled = Bitmap.createScaledBitmap(bitmap, W, H, true)
        val pixels = IntArray(W * H)
        scaled.getPixels(pixels, 0, W, 0, 0, W, H)
        // createScaledBitmap can return the input itself when it already has the target size, so
        // recycling then would destroy the caller's bitmap.
        if (scaled !== bitmap) scaled.recycle()

        return extractFromPixels(pixels, W, H, aspectRatio)
    }

    /** Operates directly on a raw ARGB pixel array. */
    fun extractFromPixels(
        pixels: IntArray,
        w: Int = W,
        h: Int = H,
        aspectRatio: Float = w.toFloat() / h
    ): VisualSignature? {
        // Also assumes pixels holds at least w*h entries, since the gray array indexes it up to
        // w*h-1.
        if (pixels.size < 16) return null

        // ───── Grayscale (ITU-R BT.601 luma) ─────
        val gray = FloatArray(w * h) { i ->
            val px = pixels[i]
            // Alpha is ignored, so transparent pixels count by their RGB value alone.
            val r = (px shr 16 and 0xFF).toFloat()
            val g = (px shr 8  and 0xFF).toFloat()
            val b = (px         and 0xFF).toFloat()
            (0.299f * r + 0.587f * g + 0.114f * b) / 255f
        }
        return computeFromGray(gray, w, h, aspectRatio)
    }

    private fun computeFromGray(gray: FloatArray, w: Int, h: Int, aspectRatio: Float): VisualSignature {
        fun grayAt(x: Int, y: Int) = gray[y * w + x]

        // ───── Edge detection via Sobel + edge coordinates ─────
        val mag = FloatArray(w * h)
        val edgePixels = mutableListOf<Pair<Int, Int>>()
        for (y in 1 until h - 1) for (x in 1 until w - 1) {
            val gx = -grayAt(x-1,y-1) + grayAt(x+1,y-1) +
                     -2f * grayAt(x-1,y) + 2f * grayAt(x+1,y) +
                     -grayAt(x-1,y+1) + grayAt(x+1,y+1)
            val gy = -grayAt(x-1,y-1) - 2f * grayAt(x,y-1) - grayAt(x+1,y-1) +
                      grayAt(x-1,y+1)  + 2f * grayAt(x,y+1) + grayAt(x+1,y+1)
            val m = sqrt(gx * gx + gy * gy)
            mag[y * w + x] = m
            // Stored as (y, x). The later destructuring `(y, x)` in the angle sort and in the
            // contour map depends on this order.
            if (m > EDGE_THRESHOLD) edgePixels.add(Pair(y, x))   // first=y, second=x
        }
        // Low edge density → smooth shape (e.g. a circle/ellipse/head)
        // High edge density → rough/complex (e.g. noisy texture, spikes)
        val edgeDensity = edgePixels.size.toFloat() / ((w - 2) * (h - 2))
        // An edge density of 0.3 gives a smoothness of 0.7.
        val edgeSmoothness = (1f - edgeDensity).coerceIn(0f, 1f)

        // ───── Foreground mask (deviation from the mean gray level) ─────
        val bgMean = gray.average().toFloat()
        val isFg = BooleanArray(w * h) { i ->
            abs(gray[i] - bgMean) > FG_THRESHOLD
        }
        val fgCount = isFg.count { it }
        val totalPx = w * h

        // ───── Centroid + Bounding Box ─────
        val cx: Float; val cy: Float
        // With no edges the centroid falls back to the frame centre.
        if (edgePixels.isEmpty()) { cx = 0.5f; cy = 0.5f }
        else {
            cx = edgePixels.sumBy { it.second }.toFloat() / (edgePixels.size * w)
            cy = edgePixels.sumBy { it.first }.toFloat() / (edgePixels.size * h)
        }
        val bbW = if (edgePixels.isEmpty()) 1f else (edgePixels.maxOf { it.second } - edgePixels.minOf { it.second }).toFloat()
        val bbH = if (edgePixels.isEmpty()) 1f else (edgePixels.maxOf { it.first } - edgePixels.minOf { it.first }).toFloat()
        // Keeps the divisor at least 1 when all edge pixels share a single row.
        val bbRatio = bbW / bbH.coerceAtLeast(1f)

        // ───── Contour Complexity (convexity proxy) ─────
        // perimeter² / (area × total pixels), clamped to 0..1
        val perimeter = edgePixels.size.toFloat()
        // A floor of 1 avoids division by zero, so normalizedArea is at least 1/totalPx even with
        // no foreground.
        val area = fgCount.toFloat().coerceAtLeast(1f)
        val contourComplexity = ((perimeter * perimeter) / (area * totalPx)).coerceIn(0f, 1f)

        // Normalized foreground "area" for downstream semantic description
        val normalizedArea = area / totalPx

        // ───── Symmetry Index ─────
        // Compare left/right halves and top/bottom halves
        val half = w / 2
        val halfH = h / 2
        var hDiff = 0.0
        for (y in 0 until h) for (x in 0 until half) {
            hDiff += abs(grayAt(x, y) - grayAt(w - 1 - x, y)).toDouble()
        }
        var vDiff = 0.0
        for (y in 0 until halfH) for (x in 0 until w) {
            vDiff += abs(grayAt(x, y) - grayAt(x, h - 1 - y)).toDouble()
        }
        // Scaling by 4 maps a mean absolute mirror difference of 0.25 or more to 0. A mean
        // difference of 0.1 gives 1 - 0.4 = 0.6.
        val hSym = (1f - (hDiff / (half * h)).toFloat() * 4f).coerceIn(0f, 1f)
        val vSym = (1f - (vDiff / (halfH * w)).toFloat() * 4f).coerceIn(0f, 1f)
        val symmetryIndex = max(hSym, vSym)
        val symmetryAxis = when {
            hSym > 0.65f && vSym > 0.65f -> "both"
            // A high hSym means left and right halves match, so the mirror line is vertical.
            hSym > 0.65f -> "vertical"
            vSym > 0.65f -> "horizontal"
            else -> "none"
        }

        // ───── Shape Complexity (Shannon entropy of gray histogram) ─────
        val bins = IntArray(HIST_BINS)
        // Multiplying by 15 maps 0..1 onto bins 0..15, and the coerce guards against values just
        // outside that range.
        for (i in gray.indices) bins[(gray[i] * 15).toInt().coerceIn(0, 15)]++
        var entropy = 0.0
        for (b in 0 until HIST_BINS) {
            val p = bins[b] / gray.size.toDouble()
            if (p > 0) entropy -= p * ln(p)
        }
        // The entropy of an evenly filled histogram, so the ratio falls in 0..1.
        val maxEntropy = ln(HIST_BINS.toDouble())
        val shapeComplexity = (entropy / maxEntropy).toFloat().coerceIn(0f, 1f)

        // ───── Semantic description ─────
        val shapeLabel = when {
            aspectRatio > 1.8f -> "elongated"
            aspectRatio < 0.56f -> "tall"
            abs(aspectRatio - 1f) < 0.15f -> "square"
            else -> "oblong"
        }
        val symLabel = if (symmetryIndex > 0.6f) "symmetric" else "asymmetric"
        val densLabel = if (normalizedArea > 0.4f) "dense" else "sparse"
        val semanticDescription = "${shapeLabel}_$symLabel" + "_$densLabel"

        // ───── Geometry vectors: radial contour sample ─────
        // Walks the edge pixels ordered by angle around the centroid to get
        // a smooth clockwise outline, then down-samples to at most 40 points.
        val cXpx = cx * w; val cYpx = cy * h
        // With y pointing down, increasing atan2 runs clockwise on screen, starting near the left
        // side at -π.
        val sortedByAngle = edgePixels.sortedBy { (y, x) ->
            atan2((y - cYpx).toDouble(), (x - cXpx).toDouble())
        }
        // The stride rounds up, so the points span the whole outline: with 130 edge pixels it is
        // 4, which keeps 33 points.
        val stride = max(1, (sortedByAngle.size + MAX_CONTOUR_PTS - 1) / MAX_CONTOUR_PTS)
        val geometryVectors = sortedByAngle
            .filterIndexed { i, _ -> i % stride == 0 }
            .take(MAX_CONTOUR_PTS)
            .map { (y, x) -> VectorPoint(x.toFloat() / w, y.toFloat() / h, "contour") }

        // ───── Feature points: local maxima of the gradient magnitude ─────
        // Use the pre-computed Sobel magnitude as a cheap corner response and
        // pick the strongest local maxima (non-maximum suppression).
        val corners = mutableListOf<Triple<Float, Int, Int>>()
        // A margin of NMS_RADIUS keeps every neighbour index inside the array.
        for (y in NMS_RADIUS until h - NMS_RADIUS) for (x in NMS_RADIUS until w - NMS_RADIUS) {
            val m = mag[y * w + x]
            if (m < 0.18f) continue
            var isMax = true
            for (dy in -NMS_RADIUS..NMS_RADIUS) for (dx in -NMS_RADIUS..NMS_RADIUS) {
                if (dx == 0 && dy == 0) continue
                // A strict comparison keeps equal neighbours, so a flat plateau of equal
                // magnitudes can yield several adjacent points.
                if (mag[(y + dy) * w + (x + dx)] > m) { isMax = false; break }
            }
            if (isMax) corners.add(Triple(m, y, x))
        }
        val featurePoints = corners
            .sortedByDescending { it.first }
            .take(MAX_FEATURE_PTS)
            .map { (_, y, x) -> VectorPoint(x.toFloat() / w, y.toFloat() / h, "corner") }

        return VisualSignature(
            aspectRatio = aspectRatio,
            edgeSmoothness = edgeSmoothness,
            symmetryIndex = symmetryIndex,
            normalizedArea = normalizedArea,
            shapeComplexity = shapeComplexity,
            centroidX = cx,
            centroidY = cy,
            boundingBoxRatio = bbRatio,
            contourComplexity = contourComplexity,
            symmetryAxis = symmetryAxis,
            semanticDescription = semanticDescription,
            geometryVectors = geometryVectors,
            featurePoints = featurePoints
        )
    }
}
