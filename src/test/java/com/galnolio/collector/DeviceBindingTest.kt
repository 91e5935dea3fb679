/*
 * Checks DeviceBindingManager against Settings.Secure.ANDROID_ID. The GSCAN key stays stable, and
 * the device is NOT_BOUND until CollectorProfileManager starts for a signed-in user and records
 * the key. A different id then reads as MISMATCH, which locks the profile manager and stops it
 * listening to the profile.
 */
package com.galnolio.collector

import android.provider.Settings
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceBindingTest {

    private val binding = DeviceBindingManager.INSTANCE

    private fun setAndroidId(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun firstStartBindsThisDeviceAndAnotherDeviceIsBlocked() = runBlocking {
        setAndroidId(" 9774d56d682e549c ")
        val key = binding.getGscanKey(app)
        assertTrue(key, key.matches(Regex("GSCAN-[A-HJ-NP-Z2-9]{4}-[A-HJ-NP-Z2-9]{4}")))
        // Surrounding spaces don't change the key: the padded and the plain id give the same one.
        setAndroidId("9774d56d682e549c")
        assertEquals(key, binding.getGscanKey(app))
        assertEquals(DeviceBindingManager.BindingState.NOT_BOUND, binding.check(app))

        CollectorAuth.ensureSignedIn(app)
        val uid = Firebase.auth.currentUser!!.uid
        CollectorProfileManager.start(app)
        assertEquals(DeviceBindingManager.BindingState.BOUND, binding.check(app))
        assertEquals(key, readDocument("collector_device_binding/$uid").getString("gscanKey"))
        CollectorProfileManager.stop()

        setAndroidId("0123456789abcdef")   // the same account, started on another device
        assertEquals(DeviceBindingManager.BindingState.MISMATCH, binding.check(app))
        CollectorProfileManager.start(app)
        assertEquals(CollectorLockState.BLOCKED_BY_DEVICE, CollectorProfileManager.lockState.value)
        Firebase.firestore.collection("collector_profile").document(uid).set(mapOf("totalWarnings" to 1L))
        // Reading the document back makes sure the write has landed before the profile is checked.
        readDocument("collector_profile/$uid")
        assertEquals(0, CollectorProfileManager.profile.value.totalWarnings)   // nobody listens
    }
}
