/*
 * Requests a single run of SyncWorker through WorkManager. The run starts only while the device
 * has a connected network.
 */
package com.galnolio.collector;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Enqueues the SyncWorker with a CONNECTED network constraint.
 */
public final class SyncScheduler {

    public static final SyncScheduler INSTANCE = new SyncScheduler();
    public static final int $stable = 0;
    private static final String WORK_NAME = "x6_pending_sync";

    private SyncScheduler() {}

    public void enqueueSyncOnce(Context ctx) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // When the worker asks for a retry, WorkManager waits 30 seconds and then doubles each
        // delay: 30 s, 60 s, 120 s, and so on.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30L, TimeUnit.SECONDS)
                .addTag(WORK_NAME)
                .build();
        // Because the work is unique under one name and uses REPLACE, a new call cancels any
        // request still queued and keeps only the newest one.
        WorkManager.getInstance(ctx)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, work);
    }
}
