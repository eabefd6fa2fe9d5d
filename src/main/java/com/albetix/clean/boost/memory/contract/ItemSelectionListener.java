/*
 * Callbacks for reporting a group of selected scan items or one removed item.
 */
package com.albetix.clean.boost.memory.contract;

import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.ArrayList;

public interface ItemSelectionListener {

    void onItemsSelected(ArrayList<ScanItem> items);

    void onItemRemoved(ScanItem item);
}
