/*
 * Checks the path from a CalibrationSession to a Firestore document, both through a direct
 * FirestoreUploader.upload and through sessions saved to PendingSessionStore that the unique
 * "x6_pending_sync" work uploads once its constraints are met. Documents and the signed-in user
 * last for the whole process, so each test uses its own session ids. WorkManager is rebuilt before
 * every test.
 */
package com.galnolio.collector

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The upload to the Firestore stand-in, the offline queue and the background SyncWorker. */
@RunWith(RobolectricTestRunner::class)
class OfflineSyncTest {

    @Before
    fun setUp() {
        // Each test gets a test WorkManager with a synchronous executor, so enqueued work runs
        // inline once its constraints are met instead of on a background pool.
        initWorkManager()
    }

    /**
     * sampleCount 3 matches the three raw samples, and signalPP 15 is peakAnomaly 10 minus
     * minAnomaly -5. Only lat is varied by a test.
     */
    private fun session(id: String, lat: Double = 37.98) = CalibrationSession(
        sessionId = id, deviceType = "X6_DEVICE", deviceTypeLabel = "X6 Συσκευή", targetCode = "WATER",
        targetLabel = "Νερό / Υγρό", gpsLat = lat, gpsLon = 23.72, gpsAlt = 90.0, gpsAccuracy = 4f,
        background = 505f, calibrationIqr = 5f, sampleCount = 3, peakAnomaly = 10, minAnomaly = -5, signalPP = 15,
        rawSamples = listOf(500, 515, 505), rawSamplesX = listOf(1, 2, 3), rawSamplesY = listOf(4, 5, 6),
        rawSamplesZ = listOf(7, 8, 9), depthCm = 20, objectMaterial = "brass", notes = "wet clay", allowNoGps = false
    )

    @Test
    fun uploadedSessionReadsBackWithItsValues() = runBlocking {
        // The uploaded document's uid is compared below with Firebase.auth.currentUser, so a user
        // must exist before the upload.
        CollectorAuth.ensureSignedIn(app)
        FirestoreUploader.upload(session("s-1", lat = Double.NaN))
        val doc = readDocument("calibration_samples/s-1")
        assertEquals("WATER", doc.getString("targetCode"))
        assertEquals("X6 Συσκευή", doc.getString("deviceTypeLabel"))
        assertNull(doc.getLong("gpsLat"))   // not a number: stored as null
        // The stored 23.72 reads back as 23, since getLong truncates any stored number with
        // toLong.
        assertEquals(23L, doc.getLong("gpsLon"))
        assertEquals(15L, doc.getLong("signalPP"))
        assertEquals(20L, doc.getLong("depthCm"))
        assertEquals("brass", doc.getString("objectMaterial"))
        assertEquals("wet clay", doc.getString("notes"))
        assertEquals("pending", doc.getString("status"))
        assertEquals(Firebase.auth.currentUser!!.uid, doc.getString("uid"))
        assertNotNull(doc.getTimestamp("createdAt"))
    }

    @Test
    fun queuedSessionsAreUploadedByTheSyncWorkerOnceOnline() {
        val store = PendingSessionStore.INSTANCE
        store.save(app, session("s-2"))
        store.save(app, session("s-3"))
        val dir = File(app.filesDir, "pending_sessions")
        File(dir, "broken.json").writeText("{")          // counted, but never loads
        File(dir, "half.json.tmp").writeText("{}")       // a save cut short: neither
        // The count is three: s-2, s-3 and broken.json. The .tmp file is not counted.
        assertEquals(3, store.count(app))
        assertEquals(setOf("s-2", "s-3"), store.loadAll(app).map { it.sessionId }.toSet())

        SyncScheduler.INSTANCE.enqueueSyncOnce(app)
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("x6_pending_sync").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work().state)   // waits for a network
        // Only the test driver meets the network constraint. Without it the work stays ENQUEUED
        // and idleUntil times out.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work().id)
        idleUntil("sync work") { work().state == WorkInfo.State.SUCCEEDED }

        assertNotNull(Firebase.auth.currentUser)
        // Uploaded files are removed, but broken.json never loads, so it is the one file left.
        assertEquals(1, store.count(app))
        assertEquals(3L, readDocument("calibration_samples/s-3").getLong("sampleCount"))
    }
}
