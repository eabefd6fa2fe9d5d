/*
 * Runs a quick scan through JunkScanEngine and reports only the APK results.
 * SpaceScanHelper.scanApkFiles hands this task to doAsync. Its invoke unwraps the WeakHolder
 * receiver, builds an engine from the stored context and starts scanQuick. Every progress callback
 * is ignored apart from its null check. When the engine finishes the APK category, the item list
 * is captured by a notifier that calls the listener's onItemsScanned.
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

final class ApkScanTask extends Lambda implements Function1 {
    final Context context;
    final ScanListener listener;

    @Override
    public Object invoke(Object receiver) {
        // The cast expects doAsync to pass a WeakHolder; returning Unit satisfies Function1.
        this.runScan((WeakHolder)receiver);
        return Unit.INSTANCE;
    }

    /**
     * The listener is never called directly from engine callbacks. Each result is wrapped in a
     * notifier and handed to AsyncKt.runIfAlive together with this receiver.
     */
    public final void runScan(final WeakHolder<SpaceScanHelper> receiver) {
        // Fails with an exception when the receiver is null, before any engine is created.
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Each run builds its own engine from the stored context.
        JunkScanEngine engine = new JunkScanEngine(this.context);
        engine.scanQuick(new com.albetix.clean.clean.engine.listener.ScanListener() {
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

            // Progress is dropped, so callers get no intermediate updates from this task.
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onScanFinished(ScanCategory category, final ArrayList<ScanItem> list, long totalSize) {
                Intrinsics.checkParameterIsNotNull(category, "category");
                Intrinsics.checkParameterIsNotNull(list, "list");
                // Only CATEGORY_APK reaches the listener, and every other finished category falls
                // to the empty default. For example, if the engine finishes three categories and
                // one of them is APK, the listener is called once.
                switch(category) {
                    case CATEGORY_APK:
                        class ApkFoundNotifier extends Lambda implements Function1 {
                            ApkFoundNotifier() {
                                // Arity 1: the notifier takes the helper as its single argument.
                                super(1);
                            }

                            @Override
                            public Object invoke(Object helper) {
                                this.notifyListener((SpaceScanHelper)helper);
                                return Unit.INSTANCE;
                            }

                            public final void notifyListener(SpaceScanHelper it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                // The helper argument is only null-checked; the list goes to the
                                // listener captured by the task.
                                ApkScanTask.this.listener.onItemsScanned(list);
                            }
                        }

                        AsyncKt.runIfAlive(receiver, new ApkFoundNotifier());
                    default:
                }
            }
        });
    }

    /**
     * Arity 1 matches the single receiver argument supplied by doAsync; the context and listener
     * are kept for the whole scan.
     */
    ApkScanTask(Context context, ScanListener listener) {
        super(1);
        this.context = context;
        this.listener = listener;
    }
}
