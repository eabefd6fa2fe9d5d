/*
 * Holds the state every scanner shares. visit passes each entry through the subclass accept,
 * builds an item with createItem, and keeps the list and running total that report later sends.
 * visit and reset are synchronized on the scanner, as are the subclass report methods.
 */
package com.albetix.clean.clean.engine.scanner;

import android.content.Context;

import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseScanner implements Scanner {
    private Context context;
    private ScanCategory category;
    private ScanListener listener;

    private ArrayList<ScanItem> items;
    private long totalSize;

    public BaseScanner(Context context, ScanCategory category, ScanListener listener) {
        this.context = context;
        this.category = category;
        this.listener = listener;

        items = new ArrayList<>();
    }

    protected final Context getContext() {
        return context;
    }

    protected final ScanCategory getCategory() {
        return category;
    }

    protected final ScanListener getListener() {
        return listener;
    }

    protected final ArrayList<ScanItem> getItems() {
        return items;
    }

    protected final void setTotalSize(long size) {
        totalSize = size;
    }
    protected final long getTotalSize() {
        return totalSize;
    }

    @Override
    public synchronized void visit(File file, boolean isFile) {
        if (accept(file, isFile)) {
            ScanItem item = createItem(file);

            // createItem may return null for an entry it cannot describe; such an entry adds
            // nothing to the list or the total.
            if (item != null) {
                items.add(item);
                totalSize += item.getSize();

                // Sent once per item, so the listener sees sizes as they are found, before report
                // runs.
                listener.onSizeFound(category, item.getSize());
            }
        }
    }


    @Override
    public void onStorageUnavailable() {
        // A caller that finds no volumes still gets a report with whatever has been gathered,
        // which may be nothing.
        report(); // report unfinished scanning
    }

    @Override
    public synchronized void reset() {
        // Clears only the shared list and total; lists kept by subclasses are left as they are.
        // Called from another thread by ScanManager.cancel, so visit and report share this lock.
        items.clear();
        totalSize = 0;
    }


}
