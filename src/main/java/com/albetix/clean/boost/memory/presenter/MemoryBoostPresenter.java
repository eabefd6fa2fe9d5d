/*
 * Measures total and used memory once at creation, then runs a process scan on a background task
 * and forwards its progress to the view as a running count and an animated usage figure. When the
 * scan ends, it stores the items, adds a home shortcut if any were found, and either opens the
 * result screen for an empty list or finishes the animation, unless the view is already boosting.
 * reportBoostResults shows the list with summed sizes; boostItems kills the selected items in the
 * background and reports their summed size as freed. showResult passes freedBytes on, and the
 * boosting and finished flags decide what onBackPressed tracks.
 */
package com.albetix.clean.boost.memory.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import com.matrix.framework.ui.activity.ActivityPresenter;
import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.boost.memory.BoostShortcuts;
import com.albetix.clean.boost.memory.contract.MemoryBoostView;
import com.albetix.clean.clean.engine.CleanEngine;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.home.result.ui.ResultActivity;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MemoryBoostPresenter extends ActivityPresenter<MemoryBoostView> implements ScanListener {
    private final MemoryBoostView view;
    /**
     * usedMemory, totalMemory and usagePercent are measured once in onCreate and never refreshed.
     */
    private long usedMemory;
    private long totalMemory;
    private int usagePercent;
    /**
     * Counts every path the scan reports, shown as the running count.
     */
    private int pathCount;
    /**
     * Null until onScanFinished stores the engine's list as given.
     */
    private ArrayList<ScanItem> items;
    /**
     * Set by reportBoostResults; it only picks which exit event onBackPressed tracks.
     */
    private boolean boosting;
    /**
     * Stays 0 unless boostItems runs, so showResult then reports an empty result.
     */
    private long freedBytes;
    private boolean finished;
    private final Activity activity;
    /**
     * Set right after items is stored, so startBoost never reads items before it is set.
     */
    private AtomicBoolean scanned = new AtomicBoolean(false);
    private final Lazy<ProcessCleaner> processEngine;

    public MemoryBoostPresenter(MemoryBoostView view) {
        super(view);
        this.view = view;
        this.activity = view.getActivity();
        this.processEngine = LazyKt.lazy(() -> new ProcessCleaner(CleanBooster.getContext()));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.totalMemory = DeviceInfo.INSTANCE.getTotalMemory();
        long available = DeviceInfo.INSTANCE.getAvailableMemory(CleanBooster.getContext());
        this.usedMemory = this.totalMemory - available;
        // The percent is the used share. For example, 1 GiB free of 4 GiB gives 75.
        this.usagePercent = (int) ((float) this.usedMemory / this.totalMemory * 100);
        AsyncKt.doAsync(this, null, new StartScanTask());
    }

    private final ProcessCleaner getProcessEngine() {
        return this.processEngine.getValue();
    }

    @Override
    public void onCategoryStart(ScanCategory category) {
        this.withView(new Function1<MemoryBoostView, Unit>() {
            @Override
            public Unit invoke(MemoryBoostView it) {
                it.setScanning(true);
                // Animates from zero up to 85% of the measured figures over 1500; for example, 75
                // percent becomes 75 * 85 / 100 = 63.
                it.updateMemoryStats(1500L, 0, (MemoryBoostPresenter.this.usagePercent * 85) / 100, 0L, (MemoryBoostPresenter.this.usedMemory * 85) / 100L,
                        MemoryBoostPresenter.this.totalMemory);
                it.setRunningCount(MemoryBoostPresenter.this.pathCount);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onSizeFound(ScanCategory category, long size) {
    }

    @Override
    public void onPathScanned(String path) {
        // Incremented before the view is updated, so the count shown includes this path.
        ++this.pathCount;
        this.withView(new Function1<MemoryBoostView, Unit>() {
            @Override
            public Unit invoke(MemoryBoostView it) {
                it.setRunningCount(MemoryBoostPresenter.this.pathCount);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onScanFinished(ScanCategory category, ArrayList<ScanItem> list, long freedSpace) {
        this.items = list;
        this.scanned.set(true);
        // hasItems is null when the engine gives no list.
        Boolean hasItems = this.items != null ? Boolean.valueOf(!this.items.isEmpty()) : null;

        // The shortcut is added only when the scan found at least one process.
        if (hasItems.booleanValue()) {
            String shortcutName = CleanBooster.getContext().getString(R.string.boost_shortcut_name);
            BoostShortcuts.INSTANCE.createShortcut(shortcutName);
        }

        // While the view is boosting, neither the result screen nor the animation is triggered
        // here.
        if (!this.view.isBoosting()) {
            if (list.isEmpty()) {
                this.showResult();
            } else {
                this.withView(new Function1<MemoryBoostView, Unit>() {
                    @Override
                    public Unit invoke(MemoryBoostView it) {
                        // Continues the onCategoryStart animation from 85% to the full figures
                        // over 500; for example, 63 to 75 percent.
                        it.updateMemoryStats(500L, (MemoryBoostPresenter.this.usagePercent * 85) / 100, MemoryBoostPresenter.this.usagePercent,
                                (MemoryBoostPresenter.this.usedMemory * 85L) / 100L, MemoryBoostPresenter.this.usedMemory, MemoryBoostPresenter.this.totalMemory);
                        return Unit.INSTANCE;
                    }
                });
            }
        }

    }

    /**
     * This does nothing until the scan has finished, and otherwise repeats the step in
     * onScanFinished.
     */
    public final void startBoost() {
        if (this.scanned.get()) {
            if (this.items.isEmpty()) {
                this.showResult();
            } else {
                this.withView(new Function1<MemoryBoostView, Unit>() {
                    @Override
                    public Unit invoke(MemoryBoostView it) {
                        it.updateMemoryStats(500L, (MemoryBoostPresenter.this.usagePercent * 85) / 100,
                                MemoryBoostPresenter.this.usagePercent, (MemoryBoostPresenter.this.usedMemory * 85L) / 100L, MemoryBoostPresenter.this.usedMemory,
                                MemoryBoostPresenter.this.totalMemory);
                        return Unit.INSTANCE;
                    }
                });
            }
        }

    }

    /**
     * Sums the sizes of the selected items only; an empty list or no selection gives 0, and sizes
     * 10 and 20 with only the second selected give 20.
     */
    public final long sumSelectedSize(ArrayList<ScanItem> list) {
        List<ScanItem> selected = new ArrayList<>();
        for (ScanItem item : list) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }

        List<Long> sizes = new ArrayList<>(selected.size());
        for (ScanItem item : selected) {
            sizes.add(item.getSize());
        }

        return CollectionsKt.sumOfLong(sizes);
    }

    public final void reportBoostResults() {
        // Set before the view update, so a back press from now on tracks the exit-while-boosting
        // event.
        this.boosting = true;
        this.withView(new Function1<MemoryBoostView, Unit>() {
            @Override
            public Unit invoke(MemoryBoostView it) {
                // Used and total size both get the same selected sum, computed twice from items.
                it.setUsedSize(MemoryBoostPresenter.this.sumSelectedSize(MemoryBoostPresenter.this.items));
                it.showItems(MemoryBoostPresenter.this.items);
                it.setTotalSize(MemoryBoostPresenter.this.sumSelectedSize(MemoryBoostPresenter.this.items));
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Kills one process on a background task without changing items or freedBytes.
     */
    public final void killItem(ScanItem item) {
        AsyncKt.doAsync(this, null, new KillProcessTask(item));
    }

    public final void boostItems(ArrayList<ScanItem> list) {
        EventTracker.INSTANCE.track(EventNames.INSTANCE.getBoostStart());
        // Only items still selected at call time are killed and counted.
        ArrayList<ScanItem> selectedItems = new ArrayList<>();

        for (ScanItem item : list) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }

        // Declared final so the background task can capture it.
        final List<CleanEngine.ResultItem> resultItems = new ArrayList<>();
        resultItems.add(new CleanEngine.ResultItem("boost", ScanCategory.CATEGORY_PROCESS, selectedItems, true));
        AsyncKt.doAsync(this, null, new Function1<WeakHolder<MemoryBoostPresenter>, Unit>() {
            @Override
            public Unit invoke(WeakHolder<MemoryBoostPresenter> context) {
                MemoryBoostPresenter.this.getProcessEngine().killSelected(resultItems, null);
                return Unit.INSTANCE;
            }
        });
        // The freed figure is the summed item sizes, set and shown at once without waiting for the
        // background kill to finish.
        this.freedBytes = this.sumSelectedSize(selectedItems);
        this.withView(new Function1<MemoryBoostView, Unit>() {
            @Override
            public Unit invoke(MemoryBoostView it) {
                it.setFreedSize(MemoryBoostPresenter.this.freedBytes);
                return Unit.INSTANCE;
            }
        });
    }

    public final void showResult() {
        Intent intent = new Intent(this.activity, ResultActivity.class);
        intent.putExtra(CleanConfig.getTypeKey(), CleanConfig.getBoosterType());
        // Sent as raw bytes, not scaled.
        intent.putExtra(CleanConfig.getSizeKey(), this.freedBytes);
        this.activity.startActivity(intent);
        this.finished = true;
        // A zero freedBytes, such as after an empty scan, tracks the empty-result event instead.
        if (this.freedBytes != 0L) {
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getBoostResult());
        } else {
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getBoostResultEmpty());
        }

        this.finishView();
    }

    @Override
    public void onBackPressed() {
        // After showResult, back presses do nothing here.
        if (!this.finished) {
            if (this.boosting) {
                EventTracker.INSTANCE.track(EventNames.INSTANCE.getBoostExitBoosting());
            } else {
                EventTracker.INSTANCE.track(EventNames.INSTANCE.getBoostExit());
            }

            super.onBackPressed();
        }

    }

    /**
     * Runs on the doAsync thread and passes the presenter itself as the scan listener.
     */
    private class StartScanTask implements Function1<WeakHolder<MemoryBoostPresenter>, Unit> {
        @Override
        public Unit invoke(WeakHolder<MemoryBoostPresenter> context) {
            MemoryBoostPresenter.this.getProcessEngine().startScan(MemoryBoostPresenter.this);
            return Unit.INSTANCE;
        }
    }

    /**
     * Kills a single process off the main thread for killItem.
     */
    private class KillProcessTask implements Function1<WeakHolder<MemoryBoostPresenter>, Unit> {
        /**
         * The one item this task kills, fixed when killItem creates the task.
         */
        private final ScanItem item;

        KillProcessTask(ScanItem item) {
            this.item = item;
        }

        @Override
        public Unit invoke(WeakHolder<MemoryBoostPresenter> context) {
            MemoryBoostPresenter.this.getProcessEngine().killProcess(this.item);
            return Unit.INSTANCE;
        }
    }
}
