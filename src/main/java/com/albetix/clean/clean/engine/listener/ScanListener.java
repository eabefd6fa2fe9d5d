/*
 * Receives scan events: a progress share per top-level entry, each size found, each directory
 * entered, and each category's final items and total.
 */
package com.albetix.clean.clean.engine.listener;

import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public interface ScanListener {
    void onProgress(float progress);

    void onCategoryStart(ScanCategory category);

    void onSizeFound(ScanCategory category, long size);

    void onScanFinished(ScanCategory category, ArrayList<ScanItem> items, long size);

    void onPathScanned(String path);
}
