/*
 * Chooses which file scanners run for the junk part of a clean. A full pass registers the APK and
 * junk scanners, a file pass only the large-file scanner, and a quick pass only the APK scanner.
 * Each pass uses a new ScanManager that gets the caller's listener, as every scanner does.
 * Cleaning and cancelling are forwarded to that manager.
 */
package com.albetix.clean.clean.engine;

import android.content.Context;

import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.scanner.ApkScanner;
import com.albetix.clean.clean.engine.scanner.JunkScanner;
import com.albetix.clean.clean.engine.scanner.LargeFileScanner;
import com.albetix.clean.clean.engine.scanner.ScanManager;

import java.util.List;

/**
 * Runs scanners through a ScanManager. Each scan call replaces the runner, so clean and stop
 * act only on the most recent scan.
 */
public final class JunkScanEngine {
    private Context context;
    private ScanManager scanner;

    public JunkScanEngine(Context context) {
        this.context = context;
    }

    public final void scanAll(ScanListener listener) {
        scanner = new ScanManager(this.context, 3);
        scanner.addObserver(new ApkScanner(this.context, listener));
        scanner.addObserver(new JunkScanner(this.context, listener));
        scanner.startScan(listener);
    }

    public final void scanFiles(ScanListener listener) {
        scanner = new ScanManager(this.context, 3);
        scanner.addObserver(new LargeFileScanner(this.context, listener));
        scanner.startScan(listener);
    }

    public final void scanQuick(ScanListener listener) {
        scanner = new ScanManager(this.context, 3);
        scanner.addObserver(new ApkScanner(this.context, listener));
        scanner.startScan(listener);
    }

    /**
     * Before any scan method has run, scanner is null and the call does nothing.
     */
    public final void cleanSelected(List<CleanEngine.ResultItem> cleanList, CleanListener cleanListener) {
        if (scanner != null) {
            scanner.clean(cleanList, cleanListener);
        }
    }

    /**
     * Cancels only the manager of the latest scan; nothing happens before the first scan.
     */
    public final void stop() {
        if (scanner != null) {
            scanner.cancel();
        }

    }
}
