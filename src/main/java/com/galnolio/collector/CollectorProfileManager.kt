/*
 * Keeps the signed-in collector's profile and lock state in observable flows, fed by two Firestore
 * document listeners keyed by the user's uid. start checks device binding first, then attaches the
 * collector_profile listener and the lockout_status listener, whose body is onSnapshot. The
 * profile listener rebuilds the profile, derives the warnings block and counts how many warnings
 * and tokens are still unseen. Both listeners write the same lock state, where a lockout block
 * outranks a warnings block. markWarningsShown and markTokensShown store the current totals so
 * later snapshots count only newer ones, and stop detaches both listeners.
 */
package com.galnolio.collector

import android.content.Context
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ─── Profile Manager ─────────────────────────────────────────────────────────
// Real-time listener στο collector_profile/{uid}.
// Αυτόματα ενεργοποιεί WARNING η HARD_BLOCK κατάσταση.

object CollectorProfileManager {

    private val _profile = MutableStateFlow(CollectorProfile())
    val profile: StateFlow<CollectorProfile> = _profile.asStateFlow()

    /**
     * Starts as ACTIVE and is written by start, by the profile listener and by onSnapshot, so
     * whichever runs last decides the state within the precedence rules below.
     */
    private val _lockState = MutableStateFlow(CollectorLockState.ACTIVE)
    val lockState: StateFlow<CollectorLockState> = _lockState.asStateFlow()

    // Νέα προειδοποίηση / token που πρέπει να εμφανιστεί ως banner/toast
    private val _newWarningCount = MutableStateFlow(0)
    val newWarningCount: StateFlow<Int> = _newWarningCount.asStateFlow()

    private val _newTokenCount = MutableStateFlow(0)
    val newTokenCount: StateFlow<Int> = _newTokenCount.asStateFlow()

    /**
     * Both registrations are kept only so stop can remove them.
     */
    private var profileListener: ListenerRegistration? = null
    private var lockoutListener: ListenerRegistration? = null

    /**
     * A single private preferences file holds the shown_warnings and shown_tokens totals.
     */
    private const val PREFS = "collector_profile_cache"

    @Throws(NoSuchAlgorithmException::class)
    fun start(ctx: Context) {
        // With no signed-in user, start returns before the device check, leaving every flow
        // unchanged.
        val uid = Firebase.auth.currentUser?.uid ?: return

        // The binding check runs before any listener is attached. NOT_BOUND binds the device and
        // continues, while MISMATCH sets BLOCKED_BY_DEVICE and returns, so no listener is
        // attached.
        when (DeviceBindingManager.INSTANCE.check(ctx)) {
            DeviceBindingManager.BindingState.NOT_BOUND -> DeviceBindingManager.INSTANCE.bind(ctx)
            DeviceBindingManager.BindingState.MISMATCH  -> {
                _lockState.value = CollectorLockState.BLOCKED_BY_DEVICE
                return
            }
            else -> {}
        }

        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        profileListener = Firebase.firestore
            .collection("collector_profile")
            .document(uid)
            .addSnapshotListener { snap, _ ->
                if (snap == null || !snap.exists()) return@addSnapshotListener
                // Both values are reread on every snapshot, so totals saved by the mark methods
                // between snapshots are taken into account.
                val lastShownWarnings = prefs.getInt("shown_warnings", 0)
                val lastShownTokens   = prefs.getInt("shown_tokens", 0)

                // Missing numeric fields fall back to 0 and a missing block flag to false, and
                // each Long is narrowed to Int.
                val p = CollectorProfile(
                    uid                 = uid,
                    acceptedCount       = (snap.getLong("acceptedCount") ?: 0L).toInt(),
                    indifferentCount    = (snap.getLong("indifferentCount") ?: 0L).toInt(),
                    uselessCount        = (snap.getLong("uselessCount") ?: 0L).toInt(),
                    maliciousCount      = (snap.getLong("maliciousCount") ?: 0L).toInt(),
                    totalWarnings       = (snap.getLong("totalWarnings") ?: 0L).toInt(),
                    isBlockedByWarnings = snap.getBoolean("isBlockedByWarnings") ?: false,
                    tokensEarned        = (snap.getLong("tokensEarned") ?: 0L).toInt()
                )
                _profile.value = p

                // Ενημέρωση lock state από σκόρ
                if (p.isBlockedByWarnings) {
                    // A lockout block outranks a warnings block and is never replaced by it.
                    if (_lockState.value != CollectorLockState.BLOCKED_BY_LOCKOUT) {
                        _lockState.value = CollectorLockState.BLOCKED_BY_WARNINGS
                    }
                } else if (_lockState.value == CollectorLockState.BLOCKED_BY_WARNINGS) {
                    // The server cleared the warnings block.
                    _lockState.value = CollectorLockState.ACTIVE
                }

                // Υπολογισμός νέων ειδοποιήσεων
                _newWarningCount.value = maxOf(0, p.totalWarnings - lastShownWarnings)
                _newTokenCount.value   = maxOf(0, p.tokensEarned - lastShownTokens)
            }

        // Lockout listener
        lockoutListener = Firebase.firestore
            .collection("lockout_status")
            .document(uid)
            // DocumentSnapshotListener implements the raw EventListener type.
            .addSnapshotListener(DocumentSnapshotListener() as EventListener<DocumentSnapshot>)
    }

    // Lockout listener body, called by DocumentSnapshotListener for lockout_status/{uid}.
    @JvmStatic
    fun onSnapshot(snap: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (snap == null || !snap.exists()) return
        // A missing status counts as online. HARD_BLOCK locks; any other status lifts a lockout,
        // back to the warnings block if the profile still has one.
        val status = snap.getString("status") ?: "ONLINE"
        if (status == "HARD_BLOCK") {
            _lockState.value = CollectorLockState.BLOCKED_BY_LOCKOUT
        } else if (_lockState.value == CollectorLockState.BLOCKED_BY_LOCKOUT) {
            // The lockout has just been lifted, so the state falls back to the last profile's
            // block flag: BLOCKED_BY_WARNINGS if it is still set, otherwise ACTIVE.
            _lockState.value = if (_profile.value.isBlockedByWarnings)
                CollectorLockState.BLOCKED_BY_WARNINGS else CollectorLockState.ACTIVE
        }
    }

    /**
     * Stores the profile's current totalWarnings as already seen, so the next snapshot counts only
     * warnings above it. apply writes in the background, while the flow is reset to 0 at once.
     */
    fun markWarningsShown(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("shown_warnings", _profile.value.totalWarnings)
            .apply()
        _newWarningCount.value = 0
    }

    /**
     * Works like markWarningsShown but for tokensEarned, so newTokenCount stays 0 until the server
     * total exceeds the stored value.
     */
    fun markTokensShown(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("shown_tokens", _profile.value.tokensEarned)
            .apply()
        _newTokenCount.value = 0
    }

    /**
     * Removes both registrations and clears the references, so each listener is detached only
     * once. The flows keep their last values.
     */
    fun stop() {
        profileListener?.remove(); profileListener = null
        lockoutListener?.remove(); lockoutListener  = null
    }
}
