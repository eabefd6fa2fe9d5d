/*
 * Holds the shared state of a scan for one category: the found items, their running total, a
 * cancel flag and the listener. startScan first runs prepareScan, which loads the category's
 * unchecked items from ScanDbHelper, and only then stores the listener. Subclasses read and change
 * the items and the total through the protected accessors, and cancel clears both under the
 * engine's lock.
 */
package com.albetix.clean.clean.engine;

import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.residual.ScanDbHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public abstract class ScanEngine {
    private final ScanCategory category;
    private long totalSize;
    private AtomicBoolean cancelFlag;
    private ArrayList<ScanItem> scanItems;
    private ScanListener listener;
    protected ArrayList<ScanItem> uncheckList;

    public final ScanCategory getCategory() {
        return this.category;
    }

    protected final long getTotalSize() {
        return this.totalSize;
    }

    protected final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    protected final AtomicBoolean getCancelFlag() {
        return this.cancelFlag;
    }

    protected final ArrayList<ScanItem> getScanItems() {
        return this.scanItems;
    }

    protected final ArrayList<ScanItem> getUncheckList() {
        ArrayList<ScanItem> list = this.uncheckList;
        if (list == null) {
            // Throws while the field is still null, as it is before prepareScan has run, instead
            // of handing back null.
            Intrinsics.throwUninitializedPropertyAccessException("uncheckList");
        }

        return list;
    }

    protected final ScanListener getListener() {
        return this.listener;
    }

    protected void prepareScan() {
        uncheckList = ScanDbHelper.companion
                .getInstance()
                .queryByCategory(category);
    }

    public void startScan(ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.prepareScan();
        // Assigned after prepareScan, so an override of prepareScan that calls getListener sees
        // the previous scan's listener, or null on the first scan.
        this.listener = listener;
    }

    /**
     * Clears the items and the total. This class never sets the flag back to false, so later scans
     * on this engine stop at their first check. It holds the engine's lock, which CacheScanEngine
     * takes wherever it changes the items.
     */
    public synchronized void cancel() {
        cancelFlag.compareAndSet(false, true);
        scanItems.clear();
        totalSize = 0L;
    }

    public ScanEngine(ScanCategory category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        this.category = category;
        cancelFlag = new AtomicBoolean(false);
        scanItems = new ArrayList<>();
    }
}
