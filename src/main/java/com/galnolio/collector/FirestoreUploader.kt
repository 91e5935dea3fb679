/*
 * Turns a CalibrationSession into a nested map of Firestore fields and writes it as one document
 * in the calibration_samples collection, using the session id as the document id. Scalar numbers
 * pass through the safe overloads, which turn NaN and infinite values into null. The 3-axis
 * samples, DNA and visual-signature blocks are added only when the session has them, and the
 * visual-signature lists become lists of small maps. upload suspends until the write finishes,
 * logs the start and the result, and passes any failure on to the caller.
 */
package com.galnolio.collector

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await
import java.util.Date

object FirestoreUploader {

    /**
     * A getter, not a stored value, so the default Firestore instance is looked up on each use and
     * not when the object is first loaded.
     */
    private val db get() = Firebase.firestore

    /**
     * Scalar form: null, NaN or infinity all come back as null, so a bad reading is stored as a
     * missing value rather than a number.
     */
    private fun safe(d: Double?): Double? = if (d == null || d.isNaN() || d.isInfinite()) null else d
    private fun safe(f: Float?):  Float?  = if (f == null || f.isNaN() || f.isInfinite()) null else f
    /**
     * Array form keeps the length and puts 0.0 in place of each bad entry, so positions still line
     * up. For example, [1.0, NaN, Inf] becomes [1.0, 0.0, 0.0].
     */
    private fun safe(ds: DoubleArray): DoubleArray = ds.map { if (it.isNaN() || it.isInfinite()) 0.0 else it }.toDoubleArray()
    private fun safe(fs: FloatArray):  FloatArray  = fs.map { if (it.isNaN() || it.isInfinite()) 0f  else it }.toFloatArray()

    private fun safeDoubles(list: List<Double>): List<Double> =
        list.map { if (it.isNaN() || it.isInfinite()) 0.0 else it }

    private fun safeFloats(list: List<Float>): List<Float> =
        list.map { if (it.isNaN() || it.isInfinite()) 0f else it }

    /**
     * Each call builds a fresh map, so status always starts as pending and createdAt comes from
     * the device clock at upload time. uid is null when no user is signed in.
     */
    suspend fun upload(session: CalibrationSession) {
        val data = hashMapOf<String, Any?>(
            "sessionId"            to session.sessionId,
            "deviceType"           to session.deviceType,
            "deviceTypeLabel"      to session.deviceTypeLabel,
            "targetCode"           to session.targetCode,
            "targetLabel"          to session.targetLabel,

            "gpsLat"               to safe(session.gpsLat),
            "gpsLon"               to safe(session.gpsLon),
            "gpsAlt"               to safe(session.gpsAlt),
            "gpsAccuracy"          to safe(session.gpsAccuracy),

            "background"           to safe(session.background),
            "calibrationIqr"       to safe(session.calibrationIqr),
            "sampleCount"          to session.sampleCount,
            "peakAnomaly"          to session.peakAnomaly,
            "minAnomaly"           to session.minAnomaly,
            "signalPP"             to session.signalPP,
            "rawSamples"           to session.rawSamples,

            "depthCm"              to session.depthCm,
            "sensorHeightCm"       to session.sensorHeightCm,
            "objectSizeCm"         to session.objectSizeCm,
            "objectMaterial"       to session.objectMaterial,
            "confidence"           to session.confidence,
            "isCalibrationStandard" to session.isCalibrationStandard,
            "notes"                to session.notes,
            "allowNoGps"           to session.allowNoGps,

            "qualityScore"         to session.qualityScore,
            "sampleRateHz"         to safe(session.sampleRateHz),

            "status"               to "pending",
            "createdAt"            to Timestamp(Date()),
            "source"               to "X6-DataCollector-v1.8.0",
            "uid"                  to Firebase.auth.currentUser?.uid
        )

        // Optional 3-axis samples
        if (session.rawSamplesX != null) {
            // Only rawSamplesX decides whether these keys are added. Y and Z are copied as they
            // are, with no check of their own.
            data["rawSamplesX"] = session.rawSamplesX
            data["rawSamplesY"] = session.rawSamplesY
            data["rawSamplesZ"] = session.rawSamplesZ
        }

        // Optional DNA block
        session.dna?.let { dna ->
            data["dna"] = hashMapOf(
                "shape"               to dna.shape,
                "fwhmSamples"         to dna.fwhmSamples,
                "asymmetry"           to safe(dna.asymmetry),
                "riseTimeSamples"     to dna.riseTimeSamples,
                "fallTimeSamples"     to dna.fallTimeSamples,
                "dominantFreqHz"      to safe(dna.dominantFreqHz),
                "spectralCentroidHz"  to safe(dna.spectralCentroidHz),
                "spectralEntropy"     to safe(dna.spectralEntropy),
                "zeroCrossingRate"    to safe(dna.zeroCrossingRate),
                "meanRaw"             to safe(dna.meanRaw),
                "stdevRaw"            to safe(dna.stdevRaw),
                "skewness"            to safe(dna.skewness),
                "kurtosis"            to safe(dna.kurtosis)
            )
        }

        // Optional Visual Signature block
        session.visualSignature?.let { vs ->
            data["visualSignature"] = hashMapOf(
                "aspectRatio"       to vs.aspectRatio,
                "edgeSmoothness"    to vs.edgeSmoothness,
                "symmetryIndex"     to vs.symmetryIndex,
                "normalizedArea"    to vs.normalizedArea,
                "shapeComplexity"   to vs.shapeComplexity,
                "centroidX"         to vs.centroidX,
                "centroidY"         to vs.centroidY,
                "boundingBoxRatio"  to vs.boundingBoxRatio,
                "contourComplexity" to vs.contourComplexity,
                "symmetryAxis"      to vs.symmetryAxis,
                "semanticDescription" to vs.semanticDescription,
                // Contour vectors
                "geometryVectors"   to vs.geometryVectors.map { v ->
                    hashMapOf<String, Any?>(
                        "x"    to v.x,
                        "y"    to v.y,
                        "type" to v.type
                    )
                },
                // Feature points
                "featurePoints"     to vs.featurePoints.map { p ->
                    hashMapOf<String, Any?>(
                        "x"    to p.x,
                        "y"    to p.y,
                        "type" to p.type
                    )
                }
            )
        }

        // set() without merge options replaces the whole document with this id. Uploading the same
        // session again overwrites the earlier fields, including status.
        try {
            // take(16) logs at most the first 16 characters of the id, and a shorter id is logged
            // in full.
            Log.i("X6Upload", "→ writing ${session.sessionId.take(16)} target=${session.targetCode} samples=${session.rawSamples.size}")
            // await() suspends until the write task completes and throws if the task fails, so the
            // success log below runs only after the write has gone through.
            db.collection("calibration_samples")
              .document(session.sessionId)
              .set(data)
              .await()
            Log.i("X6Upload", "✓ wrote ${session.sessionId.take(16)}")
        } catch (e: Exception) {
            // Coroutine cancellation is also an Exception, so a cancelled upload is logged here as
            // a failure too.
            Log.e("X6Upload", "✗ FAILED ${session.sessionId.take(16)}: ${e.javaClass.simpleName}: ${e.message}", e)
            // Rethrown after logging so the caller can see the failure and decide whether to retry
            // or keep the session.
            throw e
        }
    }
}
