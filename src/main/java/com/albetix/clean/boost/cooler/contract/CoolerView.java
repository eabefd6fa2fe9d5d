package com.albetix.clean.boost.cooler.contract;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public interface CoolerView extends ActivityView {

    public boolean isFinished();

    /**
     * temp is already in the unit named by unitLable, and isBelowTarget compares it with the
     * target in that same unit.
     */
    public void showItems(ArrayList<ScanItem> items , int temp , String unitLable ,boolean isBelowTarget);

    public void setStatus(int status);

    public void setTemperature(int temp , String unitLabel);
}
