/*
 * Background body for SpaceScanHelper.scanLargeFiles and, through it, for scanAll. It builds a
 * JunkScanEngine from the stored context, runs scanFiles and ignores the progress callbacks. For
 * every category the engine finishes, it passes a notifier to AsyncKt.runIfAlive with the doAsync
 * receiver. Only the notifier decides whether to forward: CATEGORY_LARGE_FILE results go to the
 * listener's onFilesScanned, and other categories are dropped.
 */
package com.albetix.clean.spaceclean;

import android.content.Context;

import com.albetix.clean.clean.engine.JunkScanEngine;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.spaceclean.callback.ScanListener;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

final class LargeFileScanTask extends Lambda implements Function1 {
    final Context context;
    final ScanListener listener;

    @Override
    public Object invoke(Object receiver) {
        this.runLargeFileScan((WeakHolder)receiver);
        return Unit.INSTANCE;
    }

    public final void runLargeFileScan(final WeakHolder<SpaceScanHelper> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Each run builds its own engine from the stored context.
        JunkScanEngine engine = new JunkScanEngine(this.context);
        engine.scanFiles(new com.albetix.clean.clean.engine.listener.ScanListener() {
            @Override
            public void onCategoryStart(ScanCategory category) {
                Intrinsics.checkParameterIsNotNull(category, "category");
            }

            @Override
            public void onSizeFound(ScanCategory category, long current) {
                Intrinsics.checkParameterIsNotNull(category, "category");
            }

            @Override
            public void onPathScanned(String path) {
                Intrinsics.checkParameterIsNotNull(path, "path");
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onScanFinished(final ScanCategory category, final ArrayList<ScanItem> list, long totalSize) {
                Intrinsics.checkParameterIsNotNull(category, "category");
                Intrinsics.checkParameterIsNotNull(list, "list");
                // Unlike the APK task, the category filter sits inside the notifier. runIfAlive is
                // therefore called for every finished category, even ones that end up ignored.
                class LargeFileNotifier extends Lambda implements Function1 {
                    LargeFileNotifier() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object helper) {
                        this.notifyListener((SpaceScanHelper)helper);
                        return Unit.INSTANCE;
                    }

                    public final void notifyListener(SpaceScanHelper it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Example: if scanFiles finishes two categories and one is
                        // CATEGORY_LARGE_FILE, two notifiers are created and onFilesScanned runs
                        // once.
                        switch(category) {
                            case CATEGORY_LARGE_FILE:
                                LargeFileScanTask.this.listener.onFilesScanned(list);
                            default:
                        }
                    }
                }

                AsyncKt.runIfAlive(receiver, new LargeFileNotifier());
            }
        });
    }

    /**
     * The context is kept for the engine built in runLargeFileScan.
     */
    LargeFileScanTask(Context context, ScanListener listener) {
        super(1);
        this.context = context;
        this.listener = listener;
    }
}
