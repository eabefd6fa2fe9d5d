/*
 * ScanManager calls visit for each walked entry, report after the walk, reset on cancel, and
 * onStorageUnavailable when no volumes are found.
 */
package com.albetix.clean.clean.engine.scanner;

import com.albetix.clean.clean.engine.model.ScanItem;

import java.io.File;

public interface Scanner {
    void visit(File file, boolean isFile);

    boolean accept(File file, boolean isFile);

    ScanItem createItem(File file);

    void report();

    public void onStorageUnavailable();

    void reset();
}
