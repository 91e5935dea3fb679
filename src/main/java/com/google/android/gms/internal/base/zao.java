/*
 * Registers a broadcast receiver. When zan.zaa() holds it passes flag 2, which is
 * Context.RECEIVER_EXPORTED, and otherwise it uses the two-argument overload. It returns the
 * Intent the registration yields.
 */
package com.google.android.gms.internal.base;

import I0.h_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class zao extends h_2 {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (zan.zaa()) {
            return context.registerReceiver(receiver, filter, zan.zaa() ? 2 : 0);
        }
        return context.registerReceiver(receiver, filter);
    }
}
