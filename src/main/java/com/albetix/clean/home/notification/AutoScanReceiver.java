/*
 * Handles a broadcast by reading its type extra and starting one CleanEngine task. The clean type
 * triggers a large-file scan, the booster type a process scan, and the cpu type a low-storage
 * notification. Any other type, or no type, does nothing.
 */
package com.albetix.clean.home.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.clean.engine.CleanEngine;

import kotlin.jvm.internal.Intrinsics;

public final class AutoScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent leaves type null. areEqual accepts null, so no branch matches and nothing
        // runs.
        String type = null;
        if (intent != null) {
            type = intent.getStringExtra(CleanConfig.INSTANCE.getTypeKey());
        }
        if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getCleanType())) {
            new CleanEngine().scanLargeFiles();
        } else if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getBoosterType())) {
            new CleanEngine().scanProcesses();
        } else if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getCpuType())) {
            new CleanEngine().notifyLowStorage();
        }
    }

}
