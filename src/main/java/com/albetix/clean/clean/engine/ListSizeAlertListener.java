/*
 * Alert listener for CleanEngine.scanProcesses: each finished report with more than 8 items posts
 * an Intent on MessageBus carrying the booster type and the item count, and all other callbacks do
 * nothing.
 */
package com.albetix.clean.clean.engine;

import android.content.Intent;

import com.matrix.framework.message.MessageBus;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public final class ListSizeAlertListener implements ScanListener {
    ListSizeAlertListener() {
    }

    @Override
    public void onCategoryStart(ScanCategory category) {
    }

    @Override
    public void onSizeFound(ScanCategory category, long size) {
    }

    @Override
    public void onPathScanned(String path) {
    }

    @Override
    public void onProgress(float value) {
    }

    @Override
    public void onScanFinished(ScanCategory category, ArrayList<ScanItem> list, long size) {
        // The bound is strict: 9 items alert and 8 do not. The test runs on every onScanFinished
        // call, and a null list throws NullPointerException here.
        if(list.size() > 8)
        {
            Intent intent =new Intent();
            intent.putExtra(CleanConfig.INSTANCE.getTypeKey(), CleanConfig.INSTANCE.getBoosterType());
            intent.putExtra(CleanConfig. INSTANCE.getSizeKey(), list.size());
            intent.setAction(EventActions.INSTANCE.getAutoScanCompletedAction());
            MessageBus.INSTANCE.send(intent);
        }

    }
}
