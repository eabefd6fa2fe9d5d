/*
 * The presenter uses this view contract to give its screen the scanned process items once the scan
 * and the minimum wait are both done.
 */
package com.albetix.clean.batterysaver.ui;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public interface BatterySaverView extends ActivityView {
    void showScanItems(ArrayList<ScanItem> items);
}
