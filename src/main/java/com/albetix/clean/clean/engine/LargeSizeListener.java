/*
 * Sums the totals from successive onScanFinished reports into counters shared with
 * CleanEngine.scanLargeFiles and ignores every other callback. When the report count reaches
 * CleanEngine's limit and the sum exceeds 500 << 10 << 10 bytes, it posts an Intent on MessageBus
 * carrying the clean type and the byte total.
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

import kotlin.jvm.internal.Ref;

public final class LargeSizeListener implements ScanListener {
    final Ref.LongRef totalSize;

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
    public void onScanFinished(ScanCategory category, ArrayList<ScanItem> items, long total) {
        // Every report adds its total and counts once. The count is compared with ==, so the check
        // runs only on the fifth report with limit 5. For example, five reports summing
        // 629,145,600 bytes exceed 524,288,000 and alert, while a total that passes the bound only
        // on a sixth report never does.
        totalSize.element = totalSize.element + total;
        ++count.element;
        // Once every scan category has reported, alert when the total exceeds 500 MB
        if(count.element == CleanEngine.Companion.getLimit() && totalSize.element > 500L << 10 << 10)
        {
            Intent intent =new Intent();
            intent.putExtra(CleanConfig.INSTANCE.getTypeKey(), CleanConfig.INSTANCE.getCleanType());
            intent.putExtra(CleanConfig. INSTANCE.getSizeKey(), totalSize.element);
            intent.setAction(EventActions.INSTANCE.getAutoScanCompletedAction());
            MessageBus.INSTANCE.send(intent);
        }

    }

    /**
     * The Ref boxes are kept by reference, so the caller's counters and this listener's are the
     * same objects.
     */
    LargeSizeListener(Ref.LongRef totalSize, Ref.IntRef count) {
        this. totalSize = totalSize;
        this. count = count;
    }


    final Ref.IntRef count;

}
