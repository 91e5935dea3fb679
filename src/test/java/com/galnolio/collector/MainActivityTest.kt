package com.galnolio.collector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The start: MainActivity with the real ViewModel, the stand-ins as server, Robolectric as host. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    @get:Rule val compose = createEmptyComposeRule()

    private fun start(): ActivityScenario<MainActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        bondedPlotter()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun startsShowsTheScreenAndTapsThroughIt() {
        val scenario = start()
        compose.waitForIdle()
        // Greek is the default language; the bonded device is listed after the permissions.
        compose.onNodeWithText("ΣΥΝΔΕΣΗ").assertExists()
        compose.onNodeWithText("00:11:22:33:44:55").assertExists()
        assertNotNull(Firebase.auth.currentUser)
        idleUntil("device binding") { readDocument("collector_device_binding/${Firebase.auth.currentUser!!.uid}").exists() }

        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            File("target/collector-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("CONNECT").assertExists()
        compose.onNodeWithText("Tablet Magnetometer").performClick()
        compose.onNodeWithText("CONNECT").performClick()
        compose.onNodeWithText("DISCONNECT").assertExists()
        compose.onNodeWithText("Tablet magnetometer ✓ — press «Calibrate» when ready").performScrollTo().assertExists()
    }
}
