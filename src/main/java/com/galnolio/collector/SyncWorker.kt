package com.galnolio.collector

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result = try {
        when (val auth = CollectorAuth.ensureSignedIn(applicationContext)) {
            is CollectorAuth.Result.Success -> uploadPending()
            is CollectorAuth.Result.Failure -> {
                // Auth not being ready is treated as transient, so the work retries instead of
                // failing.
                Log.w(TAG, "auth not ready: ${auth.reason} — will retry")
                Result.retry()
            }
        }
    } catch (e: Exception) {
        // A cancelled worker (a newer sync replaced it) stops here instead of reporting a failure.
        currentCoroutineContext().ensureActive()
        Log.e(TAG, "doWork() failed: ${e.javaClass.simpleName}: ${e.message}", e)
        Result.retry()
    }

    // Uploads every stored session; a session is deleted locally only after a successful upload.
    private suspend fun uploadPending(): Result {
        val pending = PendingSessionStore.INSTANCE.loadAll(applicationContext)
        if (pending.isEmpty()) return Result.success()

        Log.i(TAG, "uploading ${pending.size} pending sessions")
        var anyFailed = false
        for (session in pending) {
            try {
                // After 15 s the timeout throws; the catch records a failure and the loop
                // continues. A cancelled worker stops the loop instead.
                withTimeout(15_000L) {
                    FirestoreUploader.upload(session)
                }
                PendingSessionStore.INSTANCE.delete(applicationContext, session.sessionId)
            } catch (e: Exception) {
                currentCoroutineContext().ensureActive()
                Log.e(
                    TAG,
                    "upload failed [${session.sessionId.take(12)}]: " +
                        "${e.javaClass.simpleName}: ${e.message}",
                )
                anyFailed = true
            }
        }
        // Any failure retries the whole run; sessions already deleted are not sent again.
        return if (anyFailed) Result.retry() else Result.success()
    }

    companion object { private const val TAG = "X6SyncWorker" }
}
