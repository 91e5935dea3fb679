/*
 * Drives CollectorViewModel through the tablet magnetometer, played by a Robolectric shadow sensor
 * whose events reach every registered listener: connect, calibrate on 100 readings, record a
 * shaped peak, then stop and upload. The tests check the messages, the JSON files in
 * pending_sessions, the unique "x6_pending_sync" work and the documents read back from Firestore.
 * setUp gives each test the sensor, English messages, a fresh WorkManager, an online network and a
 * new ViewModel. connectAndCalibrate has to run before record, because recording is refused until
 * the device is connected and calibrated.
 */
package com.galnolio.collector

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.io.File
import java.nio.file.FileSystems
import java.nio.file.StandardWatchEventKinds
import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Tablet magnetometer, calibration, recording, saving, upload and sync, through the ViewModel. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    private val sensors get() = app.getSystemService(SensorManager::class.java)!!
    private val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
    private lateinit var vm: CollectorViewModel

    @Before
    fun setUp() {
        // The sensor is added before the ViewModel connects, since connecting registers the
        // ViewModel itself as a listener, as the hasListener check shows.
        shadowOf(sensors).addSensor(magnetometer)
        // Messages are compared with their English texts, while stored labels stay Greek either
        // way (see deviceTypeLabel below).
        useLanguage(greek = false)
        initWorkManager()
        setOnline(true)
        vm = CollectorViewModel(app)
    }

    /**
     * Each call is one reading, and the ViewModel uses its magnitude, so (3, 4, 12) gives 13.
     */
    private fun field(x: Float, y: Float = 0f, z: Float = 0f) = shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(floatArrayOf(x, y, z)).build())

    private fun connectAndCalibrate() {
        vm.setDeviceType(DeviceType.TABLET_MAG)
        vm.connect()
        vm.startCalibration()
        repeat(100) { field(500f + it % 10) }   // sorted: q1 = 502, median = 505, q3 = 507
    }

    private fun record(samples: Int) {
        vm.setTargetType(TargetType.FERROUS_SMALL)
        vm.setAllowNoGps(true)
        vm.startRecording()
        // Readings are flat at 505 except 60 to 70, which form a triangle rising 40 per step to
        // 705 at 65, so the peak is 200 above background. The y = 3 and z = 4 move the magnitude
        // by under 0.1.
        repeat(samples) { i -> field(if (i in 60..70) 505f + 40 * (5 - kotlin.math.abs(i - 65)) else 505f, 3f, 4f) }
    }

    /**
     * Only finished .json files are listed, so a leftover .tmp is not counted.
     */
    private fun pendingFiles() = File(app.filesDir, "pending_sessions").listFiles()!!.filter { it.name.endsWith(".json") }

    @Test
    fun tabletMagnetometerGivesMagnitudeSamples() {
        vm.setDeviceType(DeviceType.TABLET_MAG)
        vm.connect()
        assertEquals(ConnectionState.CONNECTED, vm.connectionState.value)
        field(3f, 4f, 12f)
        assertEquals(13, vm.liveRaw.value)
        vm.disconnect()
        assertFalse(shadowOf(sensors).hasListener(vm))
    }

    @Test
    fun calibrationSetsBackgroundIqrAndQualityAndCanBeCancelled() {
        vm.setDeviceType(DeviceType.TABLET_MAG)
        vm.connect()
        vm.startCalibration()
        repeat(40) { field(500f) }
        vm.cancelCalibration()
        // A reading after cancelling must not start counting calibration progress again.
        field(500f)
        assertEquals(0, vm.calibrationProgress.value)
        assertFalse(vm.isCalibrated.value)

        connectAndCalibrate()
        assertEquals(505f, vm.background.value)
        assertEquals(5f, vm.calibrationIqr.value)
        assertEquals("✓ Ready — Background: 505 (IQR=5) ✓ EXCELLENT", vm.lastMessage.value)
        field(530f)
        // The live anomaly is the reading minus the background: 530 - 505 = 25.
        assertEquals(25f, vm.liveAnomaly.value)
    }

    @Test
    fun recordingIsRefusedUntilEverythingIsReady() {
        vm.startCalibration()
        assertEquals("✗ Connect to device first", vm.lastMessage.value)
        vm.startRecording()
        assertEquals("✗ Select a target type first", vm.lastMessage.value)
        vm.setTargetType(TargetType.AIR_REF)
        vm.startRecording()
        assertEquals("✗ Press «Calibrate» first", vm.lastMessage.value)
        connectAndCalibrate()
        vm.disconnect()
        vm.startRecording()
        assertEquals("✗ No connection", vm.lastMessage.value)
        connectAndCalibrate()
        vm.startRecording()
        assertEquals("⚠ No GPS fix — enable Location or check «indoor test»", vm.lastMessage.value)
        vm.stopAndUpload()
        assertEquals("✗ No samples — start recording first", vm.lastMessage.value)
        record(50)
        vm.stopAndUpload()
        // 50 samples are below the minimum of 100, so recording goes on instead of stopping.
        assertEquals("✗ Too few samples (50/100) — continue recording", vm.lastMessage.value)
        assertTrue(vm.isRecording.value)
    }

    @Test
    fun goodRecordingIsScoredSavedQueuedAndUploaded() {
        connectAndCalibrate()
        vm.setDepthCm(30)
        // The stored values lose the punctuation and the control character, giving "iron pipe" and
        // "dry soil".
        vm.setObjectMaterial("iron; pipe!")
        vm.setNotes("dry\u0007 soil")
        record(150)
        // The session file lives only until the upload confirms it: watch for its name.
        val dir = File(app.filesDir, "pending_sessions").apply { mkdirs() }
        val sessionId = FileSystems.getDefault().newWatchService().use { watch ->
            dir.toPath().register(watch, StandardWatchEventKinds.ENTRY_CREATE)
            vm.stopAndUpload()
            idleUntil("upload") { vm.uploadState.value == UploadState.SUCCESS }
            // The first created name gives the session id. A name like id.json.tmp gives it too,
            // because everything from ".json" on is cut.
            watch.poll(5, TimeUnit.SECONDS)!!.pollEvents().first().context().toString().substringBefore(".json")
        }
        // pp=200 is the 705 peak minus the flat 505 readings.
        assertTrue(vm.lastMessage.value, vm.lastMessage.value.startsWith("✓ DNA=SHARP_PEAK  Q=50/100  bg=505  pp=200  (150 smp."))
        assertEquals(emptyList<File>(), pendingFiles())
        assertEquals(0, vm.pendingCount.value)
        // Even a successful online upload leaves one sync work enqueued.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("x6_pending_sync").get().size)
        vm.stopAndUpload()   // saved samples are not saved twice
        assertEquals("✗ No samples — start recording first", vm.lastMessage.value)

        val doc = readDocument("calibration_samples/$sessionId")
        assertEquals("FERROUS_SMALL", doc.getString("targetCode"))
        // The label is Greek although the messages are English, so the stored label does not
        // follow the language setting.
        assertEquals("Μαγνητόμετρο Τάμπλετ", doc.getString("deviceTypeLabel"))
        assertEquals("iron pipe", doc.getString("objectMaterial"))
        assertEquals("dry soil", doc.getString("notes"))
        assertEquals(30L, doc.getLong("depthCm"))
        assertEquals(200L, doc.getLong("signalPP"))
        assertEquals(true, doc.getBoolean("allowNoGps"))
        assertEquals(150L, doc.getLong("sampleCount"))
    }

    @Test
    fun offlineSessionsStayQueuedUntilSyncNow() {
        setOnline(false)
        connectAndCalibrate()
        record(120)
        vm.stopAndUpload()
        assertEquals(UploadState.PENDING_OFFLINE, vm.uploadState.value)
        assertEquals(1, pendingFiles().size)
        assertEquals(1, vm.pendingCount.value)
        assertEquals(WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("x6_pending_sync").get().single().state)
        val queued = PendingSessionStore.INSTANCE.loadAll(app).single()
        // Each axis is stored times 100 as an integer: the first reading (505, 3, 4) becomes
        // 50500, 300, 400.
        assertEquals(listOf(50500, 300, 400), listOf(queued.rawSamplesX!![0], queued.rawSamplesY!![0], queued.rawSamplesZ!![0]))

        vm.syncNow()
        // While offline, syncNow refuses and the session stays queued.
        assertEquals("No connection. Try again later.", vm.lastMessage.value)
        setOnline(true)
        vm.syncNow()
        idleUntil("sync") { vm.pendingCount.value == 0 }
        assertEquals("✓ Synced 1 sessions", vm.lastMessage.value)
        assertEquals(120L, readDocument("calibration_samples/${queued.sessionId}").getLong("sampleCount"))
    }

    @Test
    fun adminSyncRequestSyncsOnlyWhenRecent() {
        setOnline(false)
        connectAndCalibrate()
        record(100)
        vm.stopAndUpload()
        setOnline(true)
        vm.startAdminSyncRequestListener()
        val request = Firebase.firestore.collection("sync_requests").document("global")
        request.set(mapOf("requestedAt" to Timestamp(Date(System.currentTimeMillis() - 10 * 60 * 1000))))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, vm.pendingCount.value)
        request.set(mapOf("requestedAt" to Timestamp(Date())))
        idleUntil("admin sync") { vm.pendingCount.value == 0 }
    }
}
