/*
 * Launches MainActivity, waits for anonymous sign-in, then writes that user's collector_profile
 * and lockout_status documents. It checks what CollectorProfileManager makes of them: totals, new
 * warnings and tokens since the last marks, the lock state, and the dialogs and record controls on
 * screen.
 */
package com.galnolio.collector

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** collector_profile and lockout_status, as the app started by MainActivity listens to them. */
@RunWith(RobolectricTestRunner::class)
class CollectorProfileTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun profileFillsCountsShowsDialogsAndLocksRecording() {
        useLanguage(greek = false)
        ActivityScenario.launch(MainActivity::class.java)
        idleUntil("sign-in") { Firebase.auth.currentUser != null }
        val uid = Firebase.auth.currentUser!!.uid
        val profile = Firebase.firestore.collection("collector_profile").document(uid)
        // Before any profile is written the lock is ACTIVE, since Record is shown.
        compose.onNodeWithText("● Record").performScrollTo().assertExists()

        profile.set(mapOf("acceptedCount" to 7L, "totalWarnings" to 2L, "tokensEarned" to 5L))
        // Nothing is marked yet, so the new counts equal the totals: 2 warnings and 5 tokens.
        idleUntil("profile") { CollectorProfileManager.newWarningCount.value == 2 }
        assertEquals(7, CollectorProfileManager.profile.value.acceptedCount)
        assertEquals(5, CollectorProfileManager.newTokenCount.value)
        compose.onNodeWithText("⚠ Warning").assertExists()
        // The warning dialog comes first; the token dialog appears only after it is confirmed.
        compose.onNodeWithText("Understood").performClick()
        compose.onNodeWithText("🎉 Token Reward!").assertExists()
        compose.onNodeWithText("Awesome!").performClick()
        compose.onNodeWithText("🎉 Token Reward!").assertDoesNotExist()

        // Only what came after the marks is new; a lower token total gives no negative count.
        profile.set(mapOf("totalWarnings" to 3L, "tokensEarned" to 4L, "isBlockedByWarnings" to true))
        // Marks were made at 2 warnings and 5 tokens, so a total of 3 gives 1 new warning and a
        // total of 4 gives 0 tokens.
        idleUntil("next profile") { CollectorProfileManager.newWarningCount.value == 1 }
        assertEquals(0, CollectorProfileManager.newTokenCount.value)
        assertEquals(CollectorLockState.BLOCKED_BY_WARNINGS, CollectorProfileManager.lockState.value)
        compose.onNodeWithText("Understood").performClick()
        compose.onNodeWithText("● Record").assertDoesNotExist()
        compose.onNodeWithText("⛔ Blocked: too many warnings").performScrollTo().assertExists()

        Firebase.firestore.collection("lockout_status").document(uid).set(mapOf("status" to "HARD_BLOCK"))
        // A HARD_BLOCK lockout outranks the warnings block: a later profile still flagged
        // isBlockedByWarnings leaves the state at BLOCKED_BY_LOCKOUT.
        idleUntil("lockout") { CollectorProfileManager.lockState.value == CollectorLockState.BLOCKED_BY_LOCKOUT }
        profile.set(mapOf("totalWarnings" to 4L, "isBlockedByWarnings" to true))
        idleUntil("last profile") { CollectorProfileManager.profile.value.totalWarnings == 4 }
        assertEquals(CollectorLockState.BLOCKED_BY_LOCKOUT, CollectorProfileManager.lockState.value)
    }
}
