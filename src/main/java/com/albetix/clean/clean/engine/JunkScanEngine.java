package com.albetix.clean.clean.engine;

import android.content.Context;

import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.scanner.FileScanTask;
import com.albetix.clean.clean.engine.scanner.PrimaryScanTask;
import com.albetix.clean.clean.engine.scanner.ScanTaskRunner;
import com.albetix.clean.clean.engine.scanner.SecondaryScanTask;

import java.util.List;

/**
 * Runs scan tasks through a ScanTaskRunner. Each scan call replaces the runner, so clean and stop
 * act only on the most recent scan.
 */
public final class JunkScanEngine {
    private Context context;
    private ScanTaskRunner scanner;

    public JunkScanEngine(Context context) {
        this.context = context;
    }

    public final void scanAll(ScanListener listener) {
        scanner = new ScanTaskRunner(this.context, 3);
        scanner.addTask(new PrimaryScanTask(this.context, listener));
        scanner.addTask(new SecondaryScanTask(this.context, listener));
        scanner.start(listener);
    }

    public final void scanFiles(ScanListener listener) {
        scanner = new ScanTaskRunner(this.context, 3);
        scanner.addTask(new FileScanTask(this.context, listener));
        scanner.start(listener);
    }

    public final void scanQuick(ScanListener listener) {
        scanner = new ScanTaskRunner(this.context, 3);
        scanner.addTask(new PrimaryScanTask(this.context, listener));
        scanner.start(listener);
    }

    /**
     * Does nothing until a scan has created a runner, so an engine that never scanned cleans
     * nothing.
     */
    public final void cleanSelected(List<CleanEngine.ResultItem> cleanList, CleanListener cleanListener) {
        if (scanner != null) {
            scanner.clean(cleanList, cleanListener);
        }
    }

    /**
     * Has no effect before any scan has run.
     */
    public final void stop() {
        if (scanner != null) {
            scanner.stop();
        }

    }
}
