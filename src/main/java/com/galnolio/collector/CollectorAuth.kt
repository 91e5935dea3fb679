/*
 * Makes sure a Firebase user exists before other work, signing in anonymously only when no user is
 * current. Every outcome becomes a Result: Success, or a Failure with a short reason instead of a
 * thrown exception.
 */
package com.galnolio.collector

import android.content.Context
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

// Signs the collector in (anonymously) before anything talks to Firestore.
object CollectorAuth {

    sealed class Result {
        object Success : Result()
        data class Failure(val reason: String) : Result()
    }

    suspend fun ensureSignedIn(ctx: Context): Result {
        if (Firebase.auth.currentUser != null) return Result.Success
        return try {
            // await suspends until the task ends, and a failed task throws here, which lands in
            // the catch below.
            val uid = Firebase.auth.signInAnonymously().await().user?.uid
            if (uid != null) Result.Success else Result.Failure("sign-in gave no user")
        } catch (e: Exception) {
            Result.Failure("${e.javaClass.simpleName}: ${e.message}")
        }
    }
}
