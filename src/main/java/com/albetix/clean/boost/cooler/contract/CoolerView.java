package com.albetix.clean.boost.cooler.contract;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public interface CoolerView extends ActivityView {

    public boolean isFirstSweepRunning();

    /**
     * temp is already in the unit named by unitLabel, and isBelowTarget compares it with the
     * target in that same unit.
     */
    public void showItems(ArrayList<ScanItem> items , int temp , String unitLabel ,boolean isBelowTarget);

    public void startScanSweep(int repeatCount);

    public void setTemperature(int drop , String unitLabel);
}
