/*
 * Drives the home screen. onCreate caches the total RAM and storage sizes and, unless the
 * AbTestConfig flag is set, requests storage read permission at startup. Taps route to the scan,
 * space-clean and result screens, and on API 23 and above a missing permission is requested first.
 * Request code 1 is the startup request, 2 is scan and 3 is space clean, and the permission
 * callbacks branch on these codes. scanJunk kills the collected processes off the main thread and
 * reports the freed size no sooner than five seconds after it started. startUsageMonitor keeps RAM
 * usage refreshed while the presenter is visible and pushes storage usage once; both need
 * onCreate's cached totals.
 */
package com.albetix.clean.home.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.matrix.framework.ui.base.BasePresenter;
import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.config.AbTestConfig;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.base.util.DataFormatter;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.base.util.PermissionUtils;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.ui.ScanActivity;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.spaceclean.ui.SpaceCleanActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.WeakHolder;
import org.jetbrains.anko.AsyncKt;

public final class HomePresenter
        extends BasePresenter<HomeView>
{
    /**
     * Set by openScan and openSpaceClean, then read by onPermissionsGranted to start the target
     * screen once the grant arrives; null until one of them runs.
     */
    private Activity activity;
    /**
     * Read once when the presenter is built. When it is true, onCreate skips its request, openScan
     * still requests but also tracks the event, and openSpaceClean is the only path that requests
     * at all.
     */
    private final boolean hasPermission = AbTestConfig.Companion.getInstance().isSdcardPermissionGranted();
    private long ramTotal;
    private String ramTotalStr;
    private long storageTotal;
    private String storageTotalStr;
    private final HomeView view;
    /**
     * Set true in onCreate and false in onDestroy. It is volatile because the monitor thread reads
     * it in its loop condition.
     */
    private volatile boolean visible;
    /**
     * The latest monitor thread; an older one sees it replaced and ends.
     */
    private volatile Thread usageMonitor;

    public HomePresenter(HomeView view)
    {
        super(view);
        this.view = view;
    }

    /**
     * Runs on the monitor thread: used RAM is the cached total minus the currently available
     * memory, and the fraction and formatted sizes are then handed to the view. For example, with
     * 4 GB total and 1 GB available, 3 GB is used and the fraction is 0.75.
     */
    private final void updateRamUsage() {
        final long ramUsed = this.ramTotal - DeviceInfo.INSTANCE.getAvailableMemory(CleanBooster.getContext());
        final String str = DataFormatter.INSTANCE.formatSize(Long.valueOf(ramUsed));

        class RamUsageUpdate extends Lambda<Unit> implements Function1<HomeView, Unit> {

            @Override
            public Unit invoke(HomeView homeView) {
                update(homeView);
                return Unit.INSTANCE;
            }

            RamUsageUpdate() {
                super(1);
            }

            public final void update(HomeView homeView) {
                homeView.showRamUsage(
                        (float) ramUsed / HomePresenter.this.ramTotal,
                        str,
                        HomePresenter.this.ramTotalStr);
            }

        }

        this.withView(new RamUsageUpdate());
    }

    @Override
    public void onDestroy()
    {
        // Cleared before the base teardown so the monitor loop fails its next check and exits.
        this.visible = false;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.visible = true;
        // getDataSpace(true) is taken as the total here, while startUsageMonitor subtracts
        // getDataSpace(false) from it to get the used space.
        this.storageTotal = DeviceInfo.INSTANCE.getDataSpace(true);
        this.ramTotal = DeviceInfo.INSTANCE.getTotalMemory();
        this.storageTotalStr = DataFormatter.INSTANCE.formatSize(Long.valueOf(storageTotal));
        this.ramTotalStr = DataFormatter.INSTANCE.formatSize(Long.valueOf(ramTotal));
        if (this.hasPermission) {
            return;
        }
        String permissionTip = CleanBooster.getContext().getString(R.string.permission_tip);
        // If this request is denied, onPermissionsDenied finishes the host activity.
        requestPermissions(1, permissionTip, true, Manifest.permission.READ_EXTERNAL_STORAGE);
        EventTracker.INSTANCE.track(EventNames.INSTANCE.getPermissionRequestScan());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions)
    {
        // A grant for code 1 needs no action here; only codes 2 and 3 open a screen.
        if (requestCode == 2) {
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getPermissionGrantedScan());
            Activity activity = this.activity;
            if (activity != null)
            {
                activity.startActivity(new Intent(this.activity, ScanActivity.class));
            }
        } else if (requestCode == 3) {
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getPermissionGrantedSpaceClean());
            Activity activity = this.activity;
            if (activity != null)
            {
                activity.startActivity(new Intent(this.activity, SpaceCleanActivity.class));
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions)
    {
        if (requestCode == 1) {
            // Only a denial of the startup request closes the screen; denying code 2 or 3 leaves
            // the user on the home screen.
            this.view.getFragment().getActivity().finish();
        }
    }

    /**
     * Opens the result screen in booster mode, passing the freed byte count that scanJunk hands to
     * its callback.
     */
    public final void openResult(long boostedSize)
    {
        Activity activity = this.view.getFragment().getActivity();
        Intent intent = new Intent(activity, ResultActivity.class);
        intent.putExtra(CleanConfig.INSTANCE.getTypeKey(), CleanConfig.INSTANCE.getBoosterType());
        intent.putExtra(CleanConfig.INSTANCE.getSizeKey(), boostedSize);
        activity.startActivity(intent);
    }

    public final void openScan()
    {
        this.activity = this.view.getFragment().getActivity();
        // Below API 23, storage permission is granted at install time, so the scan screen opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.INSTANCE.hasStoragePermission(this.activity))
            {
                Activity activity = this.activity;
                if (activity != null)
                {
                    activity.startActivity(new Intent(this.activity, ScanActivity.class));
                }
            }
            else
            {
                String permissionTip = CleanBooster.getContext().getString(R.string.permission_tip);
                requestPermissions(2, permissionTip, true, Manifest.permission.READ_EXTERNAL_STORAGE);
                // The request is sent whatever the flag, but the request event is tracked only
                // when the flag is set.
                if (this.hasPermission) {
                    EventTracker.INSTANCE.track(EventNames.INSTANCE.getPermissionRequestScan());
                }
            }
        }
        else
        {
            Activity activity = this.activity;
            if (activity != null)
            {
                activity.startActivity(new Intent(this.activity, ScanActivity.class));
            }
        }
    }

    public final void openSpaceClean()
    {
        this.activity = this.view.getFragment().getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.INSTANCE.hasStoragePermission(this.activity))
            {
                Activity activity = this.activity;
                if (activity != null)
                {
                    activity.startActivity(new Intent(this.activity, SpaceCleanActivity.class));
                }
            }
            else if (this.hasPermission)
            {
                String permissionTip = CleanBooster.getContext().getString(R.string.permission_tip);
                requestPermissions(3, permissionTip, true, Manifest.permission.READ_EXTERNAL_STORAGE);
                EventTracker.INSTANCE.track(EventNames.INSTANCE.getPermissionRequestSpaceClean());
            }
        }
        else
        {
            Activity activity = this.activity;
            if (activity != null)
            {
                activity.startActivity(new Intent(this.activity, SpaceCleanActivity.class));
            }
        }
    }

    /**
     * skip receives the total size of the killed processes. The work runs through doAsync with a
     * weak reference to this presenter.
     */
    public final void scanJunk(final Function1<? super Long, Unit> skip)
    {
        class ScanTask extends Lambda<Unit> implements Function1<WeakHolder<HomePresenter>, Unit> {
            ScanTask() {
                super(1);
            }

            @Override
            public Unit invoke(WeakHolder<HomePresenter> presenterRef) {
                long startTime = System.currentTimeMillis();
                ProcessCleaner scanner = new ProcessCleaner(CleanBooster.getContext());
                ArrayList<ScanItem> items = scanner.collectProcesses(true);
                for (ScanItem item : items) {
                    // Every collected item is killed before any size is summed; the sizes are read
                    // from the same list afterwards.
                    scanner.killProcess(item);
                }
                Collection<Long> sizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                for (ScanItem item : items) {
                    sizes.add(item.getSize());
                }
                // The sum of the per-item sizes is the total that skip reports on both paths
                // below.
                final long totalSize = CollectionsKt.sumOfLong(sizes);
                final long elapsed = System.currentTimeMillis() - startTime;
                // the scan screen is shown for at least 5 seconds
                if (elapsed >= 5000) {
                    class SkipOnUiThread extends Lambda<Unit> implements Function1<HomePresenter, Unit> {
                        SkipOnUiThread() {
                            super(1);
                        }

                        @Override
                        public Unit invoke(HomePresenter it) {
                            skip.invoke(totalSize);
                            return Unit.INSTANCE;
                        }
                    }
                    AsyncKt.runIfAlive(presenterRef, new SkipOnUiThread());
                } else {
                    class SkipDelayed extends Lambda<Unit> implements Function1<Handler, Unit> {
                        SkipDelayed() {
                            super(1);
                        }

                        @Override
                        public Unit invoke(Handler handler) {
                            // The remaining wait is 5000 minus the elapsed time; a scan that took
                            // 1200 ms posts skip with a 3800 ms delay.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    skip.invoke(totalSize);
                                }
                            }, 5000 - elapsed);
                            return Unit.INSTANCE;
                        }
                    }
                    HomePresenter.this.withHandler(new SkipDelayed());
                }
                return Unit.INSTANCE;
            }
        }

        AsyncKt.doAsync(this, null, new ScanTask());
    }

    public final void startUsageMonitor()
    {
        // Each call starts another thread. The one before it ends at its next pass, and the last
        // one ends once the presenter is destroyed.
        usageMonitor = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Thread thread = Thread.currentThread();
                    // refreshes the RAM usage every 3 seconds
                    while (visible && usageMonitor == thread) {
                        updateRamUsage();
                        // A thread that is sleeping when onDestroy runs can still wait up to 3
                        // seconds before it sees the flag and exits.
                        Thread.sleep(3000L);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, which ends the thread.
                    throw new RuntimeException(e);
                }
            }
        });
        usageMonitor.start();
        // Computed once per call on the calling thread: used storage is the cached total minus the
        // current getDataSpace(false). For example, 64 GB total and 16 GB free give 48 GB used and
        // a fraction of 0.75.
        final long usedStorage = storageTotal - DeviceInfo.INSTANCE.getDataSpace(false);
        final String usedStorageStr = DataFormatter.INSTANCE.formatSize(Long.valueOf(usedStorage));

        class StorageUsageUpdate extends Lambda<Unit> implements Function1<HomeView, Unit> {
            StorageUsageUpdate() {
                super(1);
            }

            @Override
            public Unit invoke(HomeView homeView) {
                update(homeView);
                return Unit.INSTANCE;
            }

            public final void update(HomeView homeView) {
                // The float cast keeps the fraction from being truncated to 0 by integer division.
                homeView.showStorageUsage((float)usedStorage / HomePresenter.this.storageTotal, usedStorageStr, HomePresenter.this.storageTotalStr);
            }
        }

        withView(new StorageUsageUpdate());
    }

}
