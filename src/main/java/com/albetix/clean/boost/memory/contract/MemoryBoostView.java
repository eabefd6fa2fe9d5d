/*
 * The screen contract a memory boost presenter drives: scanning state, memory totals and animated
 * usage figures, running count, scan items and freed size, plus a query of whether boosting is
 * underway.
 */
package com.albetix.clean.boost.memory.contract;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public interface MemoryBoostView extends ActivityView {
    void setScanning(boolean scanning);

    boolean isBoosting();

    void setTotalSize(long size);

    void updateMemoryStats(long duration, int startPercent, int endPercent, long startUsedMemory, long endUsedMemory, long totalMemory);

    void setUsedSize(long size);

    void setRunningCount(int count);

    void showItems(ArrayList<ScanItem> items);

    void setFreedSize(long size);
}
