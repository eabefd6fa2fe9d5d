/*
 * Runs a process scan on a background task as soon as the screen is created, then marks every
 * found item selected and reads the battery temperature in the unit chosen in settings. When the
 * scan ends, it shows the item list, or the result screen if the list is empty, unless the view's
 * first sweep is still running; coolDown covers that case later. startCooling shows a random drop
 * and kills the listed processes off the main thread. The loaded flag guards scanItems and
 * temperature, and cooling and finished only steer what onBackPressed does.
 */
package com.albetix.clean.boost.cooler.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.matrix.framework.ui.activity.ActivityPresenter;
import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.config.SettingsConfig;
import com.albetix.clean.boost.cooler.contract.CoolerView;
import com.albetix.clean.clean.engine.CleanEngine;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.deviceinfo.BatteryInfo;
import com.albetix.clean.home.result.ui.ResultActivity;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CoolerPresenter extends ActivityPresenter<CoolerView> implements ScanListener {
    private final CoolerView view;
    /**
     * Null until onScanFinished stores the engine's list as given, so only read it once loaded is
     * set.
     */
    private ArrayList<ScanItem> scanItems;
    /**
     * Set by coolDown; it only picks which exit event onBackPressed tracks.
     */
    private boolean cooling;
    /**
     * Set by showResult so that later back presses do nothing.
     */
    private boolean finished;
    private final Activity activity;
    /**
     * Kept unconverted, like the raw battery reading; isBelowTarget converts it each time it
     * compares.
     */
    private final int targetTemperature;
    /**
     * Battery reading already passed through convertTemperature, so it is in the display unit.
     */
    private int temperature;
    /**
     * Read in onCreate before the scan starts, so every conversion and label made from scan
     * results uses the same unit.
     */
    private boolean useFahrenheit;
    /**
     * Set only after scanItems is stored, every item is selected and temperature is read, so
     * readers that check it first see a complete list and reading.
     */
    private AtomicBoolean loaded;
    /**
     * The engine is built on first use, which is normally inside StartScanTask on the background
     * thread.
     */
    private final Lazy<ProcessCleaner> processEngine;

    private final ProcessCleaner getProcessEngine() {
        return this.processEngine.getValue();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.useFahrenheit = SettingsConfig.Companion.getInstance().getTemperFahrenheit();
        // The engine reports back through this presenter's ScanListener methods, and only
        // onScanFinished acts.
        AsyncKt.doAsync(this, null, new StartScanTask());
    }

    @Override
    public void onCategoryStart(ScanCategory category) {
    }

    @Override
    public void onPathScanned(String path) {
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onSizeFound(ScanCategory category, long size) {
    }

    @Override
    public void onScanFinished(ScanCategory category, ArrayList<ScanItem> list, long freedSpace) {
        this.scanItems = list;

        // Selecting all items keeps the view's list in step with startCooling, which kills the
        // whole list without checking selection.
        for (ScanItem item : this.scanItems) {
            if (!item.isSelected()) {
                item.setSelected(true);
            }
        }

        // For example, a reading of 40 with Fahrenheit on gives (int)(72 + 32) = 104.
        this.temperature = this.convertTemperature((new BatteryInfo()).getTemperature());
        this.loaded.set(true);
        // While the view's first sweep still runs, the result screen and the item list are both
        // skipped; coolDown at the sweep's end shows them.
        if (!this.view.isFirstSweepRunning()) {
            if (this.scanItems.isEmpty()) {
                // Nothing was found, so the result screen opens with a drop of 0.
                this.showResult(0);
            } else {
                this.withView(new ShowItemsAction());
            }
        }

    }

    private final boolean isBelowTarget() {
        // With Fahrenheit on, the target 50 becomes 122, so a reading of 104 counts as below
        // target.
        return this.temperature < this.convertTemperature(this.targetTemperature);
    }

    private final int convertTemperature(int temperature) {
        // The cast truncates, so 37 Celsius gives 66.6 + 32 = 98.6, shown as 98.
        return this.useFahrenheit ? (int) ((float) temperature * 1.8F + (float) 32) : temperature;
    }

    private final String getUnitLabel() {
        // The label comes from the same useFahrenheit flag as convertTemperature, so the number
        // and unit match.
        String unitLabel;
        if (this.useFahrenheit) {
            unitLabel = CleanBooster.getContext().getString(R.string.unit_f);
        } else {
            unitLabel = CleanBooster.getContext().getString(R.string.unit_c);
        }

        return unitLabel;
    }

    /**
     * Before the scan ends, this only restarts the view's sweep with endless repeats. After it ends, an empty list
     * goes straight to the result screen.
     */
    public final void coolDown() {
        // loaded decides whether scanItems and temperature have been set yet.
        if (this.loaded.get()) {
            if (this.scanItems.isEmpty()) {
                this.showResult(0);
            } else {
                // cooling is set in both branches, so any back press after coolDown tracks the
                // exit-while-cooling event.
                this.cooling = true;
                this.withView(new Function1<CoolerView, Unit>() {
                    @Override
                    public Unit invoke(CoolerView it) {
                        it.showItems(CoolerPresenter.this.scanItems,
                                CoolerPresenter.this.temperature, CoolerPresenter.this.getUnitLabel(),
                                CoolerPresenter.this.isBelowTarget());
                        return Unit.INSTANCE;
                    }
                });
            }
        } else {
            this.cooling = true;
            this.withView(new Function1<CoolerView, Unit>() {
                @Override
                public Unit invoke(CoolerView it) {
                    it.startScanSweep(Animation.INFINITE);
                    return Unit.INSTANCE;
                }
            });
        }

    }

    // Random drop: a value in 34..38 less 32, so 2..6 Fahrenheit degrees, converted when Celsius
    // is shown. A drop is a difference, so the 32 offset comes off in both units.
    private final int randomTemperature() {
        // nextInt(5) gives 0..4; for example 36 gives 4 Fahrenheit degrees, and with Celsius 4 /
        // 1.8 = 2.22 truncates to 2.
        int randomValue = (new Random()).nextInt(5) + 34;
        int temperature = randomValue - 32;
        if (!this.useFahrenheit) {
            temperature = (int) ((float) temperature / 1.8F);
        }

        return temperature;
    }

    /**
     * The drop shown here is not stored, so showResult gets it only from its caller.
     */
    public final void startCooling() {
        EventTracker.INSTANCE.track(EventNames.INSTANCE.getCoolerStart());
        this.withView(new Function1<CoolerView, Unit>() {
            @Override
            public Unit invoke(CoolerView it) {
                it.setTemperature(CoolerPresenter.this.randomTemperature(),
                        CoolerPresenter.this.getUnitLabel());
                return Unit.INSTANCE;
            }
        });
        // Declared final so the background task below can capture it.
        final List<CleanEngine.ResultItem> resultItems = new ArrayList<>();
        // The whole scanItems list is passed, which is every item since all were selected in
        // onScanFinished.
        resultItems.add(new CleanEngine.ResultItem("boost", ScanCategory.CATEGORY_PROCESS, this.scanItems, true));
        // Killing runs on a background task, so this returns at once, before any process has
        // stopped.
        AsyncKt.doAsync(this, null, new Function1<WeakHolder<CoolerPresenter>, Unit>() {
            @Override
            public Unit invoke(WeakHolder<CoolerPresenter> context) {
                CoolerPresenter.this.getProcessEngine().killSelected(resultItems, null);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * For example, a drop of 4 is sent as 400 with the cooler type key.
     */
    public final void showResult(int drop) {
        Intent intent = new Intent(this.activity, ResultActivity.class);
        intent.putExtra(CleanConfig.getTypeKey(), CleanConfig.getCpuType());
        // drop is scaled by 100 before being sent as a long, so 0 gives 0.
        intent.putExtra(CleanConfig.getSizeKey(), (long) (drop * 100));
        this.activity.startActivity(intent);
        // finished is set before finishView so a back press during teardown tracks no exit event.
        this.finished = true;
        this.finishView();
    }

    @Override
    public void onBackPressed() {
        if (!this.finished) {
            if (this.cooling) {
                EventTracker.INSTANCE.track(EventNames.INSTANCE.getCoolerExitCooling());
            } else {
                EventTracker.INSTANCE.track(EventNames.INSTANCE.getCoolerExit());
            }

            super.onBackPressed();
        }

    }

    /**
     * The activity is taken from the view once and used for every later startActivity.
     */
    public CoolerPresenter(CoolerView view) {
        super(view);
        this.view = view;
        this.activity = view.getActivity();
        // The target is stored in Celsius, matching the raw battery reading.
        this.targetTemperature = 50;
        this.loaded = new AtomicBoolean(false);
        this.processEngine = LazyKt.lazy(() -> new ProcessCleaner(CleanBooster.getContext()));
    }

    /**
     * Runs on the doAsync thread and passes the presenter itself as the scan listener.
     */
    private class StartScanTask implements Function1<WeakHolder<CoolerPresenter>, Unit> {
        @Override
        public Unit invoke(WeakHolder<CoolerPresenter> context) {
            CoolerPresenter.this.getProcessEngine().startScan(CoolerPresenter.this);
            return Unit.INSTANCE;
        }
    }

    /**
     * Makes the same showItems call as the loaded branch of coolDown.
     */
    private class ShowItemsAction implements Function1<CoolerView, Unit> {
        @Override
        public Unit invoke(CoolerView it) {
            it.showItems(CoolerPresenter.this.scanItems,
                    CoolerPresenter.this.temperature, CoolerPresenter.this.getUnitLabel(),
                    CoolerPresenter.this.isBelowTarget());
            return Unit.INSTANCE;
        }
    }
}
