/*
 * Runs MainActivity with the real CollectorViewModel under Robolectric. start() resets the
 * lifecycle view-model factory, grants location, pairs a plotter, adds a magnetometer and
 * launches. The tests drive the screen through Compose test nodes and read view-model flows where
 * the screen does not show a value. They cover first start, sign-in and binding, the tablet
 * magnetometer, the language switch and its persistence, and a camera capture carried into the
 * next saved session.
 */
package com.galnolio.collector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.io.File
import kotlin.math.PI
import kotlin.math.atan2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The start: MainActivity with the real ViewModel, the stand-ins as server, Robolectric as host. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    @get:Rule val compose = createEmptyComposeRule()

    private val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)

    private fun start(): ActivityScenario<MainActivity> {
        // lifecycle keeps the first Application it sees in a static factory; here each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Only location is granted; that is enough, since any grant calls onPermissionsGranted and
        // fills the bonded list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        bondedPlotter()
        // Added before launch, so a magnetometer is present when the tablet type connects.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(magnetometer)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun startShowsTheScreenSignsInAndConnectsTheTabletMagnetometer() {
        val scenario = start()
        // Greek until the user says otherwise; the bonded device is listed once permissions are in.
        compose.onNodeWithText("ΣΥΝΔΕΣΗ").assertExists()
        // The device shows by its address, which deviceName falls back to when the name is null or
        // not permitted.
        compose.onNodeWithText("00:11:22:33:44:55").assertExists()
        idleUntil("sign-in and binding") { Firebase.auth.currentUser != null }
        // The !! fails the test unless the binding document holds a gscanKey, so this line checks
        // that binding ran.
        readDocument("collector_device_binding/${Firebase.auth.currentUser!!.uid}").getString("gscanKey")!!
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            // NATIVE graphics mode makes the draw produce real pixels; the screenshot is written
            // under target.
            File("target/collector-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        // Picking the tablet type hides the paired list, and CONNECT then reaches connected with
        // no device chosen.
        compose.onNodeWithText("Μαγνητόμετρο Τάμπλετ").performClick()
        compose.onNodeWithText("00:11:22:33:44:55").assertDoesNotExist()
        compose.onNodeWithText("ΣΥΝΔΕΣΗ").performClick()
        compose.onNodeWithText("ΑΠΟΣΥΝΔΕΣΗ").assertExists()
        compose.onNodeWithText("Συνδεδεμένο").assertExists()
    }

    @Test
    fun languageToggleSwitchesTextsAndMessagesAndSurvivesARestart() {
        val scenario = start()
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("CONNECT").performClick()   // X6 device, none selected
        // The message text follows the switched language too, not only the labels.
        compose.onNodeWithText("Select a BT device first").performScrollTo().assertExists()
        scenario.close()
        ActivityScenario.launch(MainActivity::class.java)   // init reads back the saved choice
        compose.onNodeWithText("CONNECT").assertExists()
        compose.onNodeWithText("ΕΛ").performClick()
        compose.onNodeWithText("ΣΥΝΔΕΣΗ").assertExists()
    }

    @Test
    fun capturedShapeGoesWithTheNextSession() {
        useLanguage(greek = false)
        initWorkManager()
        // Offline, so saving queues the session and the upload ends as PENDING_OFFLINE.
        setOnline(false)
        val scenario = start()
        lateinit var vm: CollectorViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[CollectorViewModel::class.java] }
        compose.onNodeWithText("Tablet Magnetometer").performClick()

        fun capture(button: String, picture: Bitmap) {
            compose.onNodeWithText(button).performScrollTo().performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
            }
            compose.waitForIdle()
        }
        // A blank 3×3 picture yields no signature, and the link is back up after the camera
        // returns.
        capture("📷 Capture Shape", Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888))
        assertNull(vm.visualSignature.value)
        assertEquals(ConnectionState.CONNECTED, vm.connectionState.value)   // reconnected on return

        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // A white 64×48 picture with one 8×8 black square near its middle, from (28,20) to
        // (36,28).
        Canvas(picture).drawRect(28f, 20f, 36f, 28f, Paint().apply { color = Color.BLACK })
        capture("📷 Capture Shape", picture)
        val signature = vm.visualSignature.value!!
        assertEquals("oblong_symmetric_sparse", signature.semanticDescription)
        compose.onNodeWithText("🖼 oblong_symmetric_sparse").assertExists()
        // The outline goes all the way round the shape, with no wide gap between its points.
        val angles = signature.geometryVectors.map { atan2(it.y - signature.centroidY, it.x - signature.centroidX) }
        // 0.5 rad is about 29°. Every step between neighbouring angles must stay below it,
        // including the step to the first angle plus 2π appended to close the loop.
        assertTrue((angles + (angles.first() + 2 * PI.toFloat())).zipWithNext { a, b -> b - a }.max() < 0.5f)
        compose.onNodeWithText("📷 New capture").assertExists()

        val sensors = app.getSystemService(SensorManager::class.java)!!
        fun field(x: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(floatArrayOf(x, 0f, 0f)).build())
        vm.startCalibration()
        // A hundred equal readings of 500 finish the calibration, matching its count to 100.
        repeat(100) { field(500f) }
        vm.setTargetType(TargetType.SOIL_CLEAN)
        vm.setAllowNoGps(true)
        vm.startRecording()
        // Recorded values step through 500 to 506, so there is some variation over the background.
        repeat(100) { field(500f + it % 7) }
        vm.stopAndUpload()
        idleUntil("saved") { vm.uploadState.value == UploadState.PENDING_OFFLINE }
        // The saved session carries the same signature that was captured.
        assertEquals(signature, PendingSessionStore.INSTANCE.loadAll(app).single().visualSignature)

        compose.onNodeWithText("✗ Clear").performScrollTo().performClick()
        // Clearing drops the signature and brings the capture button back.
        assertNull(vm.visualSignature.value)
        compose.onNodeWithText("📷 Capture Shape").assertExists()
    }
}
