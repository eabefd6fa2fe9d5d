/*
 * Background body for SpaceScanHelper.loadAppList. It asks AppManager for its instance and starts
 * loadInstalledApps. Once the complete list arrives, the task captures it in a notifier and passes
 * that to AsyncKt.runIfAlive with the doAsync receiver. Unlike the scan tasks, it needs no
 * context.
 */
package com.albetix.clean.spaceclean;

import com.albetix.clean.appmanager.AppManager;
import com.albetix.clean.appmanager.callback.AppOperationView;
import com.albetix.clean.spaceclean.callback.ScanListener;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

/**
 * Loads installed apps and forwards only the finished list to onAppsFound. The start, each scanned
 * app and the growing list are ignored.
 */
final class AppListLoadTask extends Lambda implements Function1 {
    final ScanListener listener;

    @Override
    public Object invoke(Object receiver) {
        this.runAppLoad((WeakHolder)receiver);
        return Unit.INSTANCE;
    }

    public final void runAppLoad(final WeakHolder<SpaceScanHelper> receiver) {
        // Fails with an exception on a null receiver, before the manager is asked for anything.
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Takes the manager from AppManager.Companion.getInstance instead of building one per run.
        AppManager manager = AppManager.Companion.getInstance();
        manager.loadInstalledApps(new AppOperationView() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onAppScanning(String name) {
                Intrinsics.checkParameterIsNotNull(name, "name");
            }

            @Override
            public void onAppListUpdated(ArrayList<AppManager.AppInfo> appList) {
                Intrinsics.checkParameterIsNotNull(appList, "appList");
            }

            @Override
            public void onAppsLoaded(final ArrayList<AppManager.AppInfo> appList) {
                // A null final list throws here, before any notifier is built, so the listener is
                // not called.
                Intrinsics.checkParameterIsNotNull(appList, "appList");
                // Local class so that it can read appList and the outer listener when runIfAlive
                // invokes it later.
                class AppsFoundNotifier extends Lambda implements Function1 {
                    AppsFoundNotifier() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object helper) {
                        this.notifyListener((SpaceScanHelper)helper);
                        return Unit.INSTANCE;
                    }

                    public final void notifyListener(SpaceScanHelper it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // The listener receives the same list object that was passed to
                        // onAppsLoaded.
                        AppListLoadTask.this.listener.onAppsFound(appList);
                    }
                }

                AsyncKt.runIfAlive(receiver, new AppsFoundNotifier());
            }
        });
    }

    /**
     * Arity 1, as for the other tasks; the single argument is the WeakHolder receiver.
     */
    AppListLoadTask(ScanListener listener) {
        super(1);
        this.listener = listener;
    }
}
