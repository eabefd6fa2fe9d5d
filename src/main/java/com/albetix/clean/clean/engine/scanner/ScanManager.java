/*
 * Runs a depth-limited walk of every storage volume, hands each entry to all registered scanners,
 * and then asks each scanner to report. Scanners must be added with addObserver before startScan.
 * The listener passed to startScan is stored and used by scanDirectory for progress and path
 * callbacks. cancel sets a shared flag that the walk polls and resets the scanners. clean deletes
 * chosen results from the APK and junk categories.
 */
package com.albetix.clean.clean.engine.scanner;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.matrix.framework.util.FileHelper;
import com.albetix.clean.base.util.FileUtils;
import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.engine.CleanEngine.ResultItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanManager {
    private Context context;
    private ArrayList<Scanner> observers;
    /**
     * Read by the scanning thread and set by cancel, possibly from another thread; nothing in this
     * class clears it again.
     */
    private AtomicBoolean cancelled;

    private ScanListener listener;
    /**
     * A directory is entered only while its depth stays below this value; the volume root is depth
     * 0.
     */
    private int maxDepth;

    public ScanManager(Context context, int depth) {
        this.context = context;
        maxDepth = depth;
        cancelled = new AtomicBoolean(false);

        observers = new ArrayList<>();
    }

    public final void addObserver(Scanner observer) {
        observers.add(observer);
    }

    public final void startScan(final ScanListener listener) {
        this.listener = listener;

        String[] volumePaths = FileUtils.INSTANCE.getVolumePaths(context);
        // With no volume list, each scanner is told storage is unavailable; for BaseScanner
        // subclasses this sends a report of what they hold.
        if (volumePaths == null) {

            for (Scanner observer : observers) {
                observer.onStorageUnavailable();
            }
        } else {
            for (int i = 0; i < volumePaths.length; ++i) {
                String path = volumePaths[i];

                // A cancel skips the remaining volumes, but the report loop below still runs.
                if (!cancelled.get()) {
                    scanDirectory(0, path);
                }
            }

            for (Scanner observer : observers) {
                observer.report(); // notify report for all scanners
            }
        }


    }

    /**
     * Sets the flag checked before each entry, then clears collected results; a running walk stops
     * at its next entry. Each scanner clears under its own lock, which its visit and report hold.
     */
    public final void cancel() {
        cancelled.set(true);

        for (Scanner observer : observers) {
            observer.reset();
        }
    }

    private final void scanDirectory(int depth, String path) {
        // Called for every directory the walk enters, including a path that turns out not to
        // exist.
        listener.onPathScanned(path);

        int childDepth = depth + 1;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {

            String[] names = file.list();
            if (names != null) {
                for (int index = 0; index < names.length; ++index) {
                    String name = names[index];
                    if (cancelled.get()) {
                        return;
                    }

                    // progress is reported only while walking the top-level entries
                    if (depth == 0) {
                        // Each top-level entry reports the same share, 200 divided by the entry
                        // count; for example, a volume with 4 entries reports 50.0 four times, 200
                        // in all.
                        listener.onProgress(200.0f / (float) names.length);
                    }

                    File childFile = new File(path + File.separator + name);
                    if (childFile.exists()) {
                        // Any existing entry that is not a directory is visited as a file by every
                        // scanner, at any depth reached.
                        if (!childFile.isDirectory()) {
                            for (Scanner observer : observers) {
                                observer.visit(childFile, true);
                            }

                        } else {
                            // With maxDepth 3, directories at depth 1 and 2 are visited and
                            // walked, while a directory at depth 3 is neither visited nor listed,
                            // so files inside it are never seen.
                            if (childFile.isDirectory() && childDepth < maxDepth && childFile.exists()) {
                                for (Scanner observer : observers) {
                                    // The directory itself is visited before its contents, which
                                    // lets JunkScanner test it for emptiness.
                                    observer.visit(childFile, false);
                                }
                                scanDirectory(childDepth, childFile.getAbsolutePath());
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * Deletes selected APK items, then every child of each selected junk group; other categories
     * are not touched, and cleanListener may be null.
     */
    public final void clean(List<ResultItem> cleanList, CleanListener cleanListener) {
        // Only the first result with the APK category is used; any later result with that category
        // is ignored.
        ResultItem apkItem = null;

        Iterator apkIterator = cleanList.iterator();

        while (apkIterator.hasNext()) {
            Object element = apkIterator.next();
            if (Intrinsics.areEqual(((ResultItem) element).getCategory(), ScanCategory.CATEGORY_APK)) {
                apkItem = (ResultItem) element;

                break;
            }
        }

        if (apkItem != null) {
            ArrayList<ScanItem> items = apkItem.getItems();
            if (items != null) {
                Iterator apkFiles = items.iterator();

                while (apkFiles.hasNext()) {
                    Object next = apkFiles.next();
                    final ScanItem apkFile = (ScanItem) next;
                    // ApkScanner sets the starting selection from stored paths, so an APK whose
                    // path is stored is kept unless its selection changes.
                    if (apkFile.isSelected()) {
                        FileHelper.instance.delete(new File(apkFile.getPath()));
                        // The callback fires after the delete call whatever its outcome, because
                        // the result of delete is not checked.
                        if(cleanListener != null){
                            cleanListener.onPathDeleted(apkFile.getPath());
                        }
                    }
                }
            }
        }

        ResultItem junkItem = null;
        Iterator junkIterator = cleanList.iterator();

        while (junkIterator.hasNext()) {
            Object element = junkIterator.next();
            // Applies the same first-match rule as for APKs, this time to the junk category.
            if (Intrinsics.areEqual(((ResultItem) element).getCategory(), ScanCategory.CATEGORY_JUNK)) {
                junkItem = (ResultItem) element;
                break;
            }
        }

        if (junkItem != null) {
            ArrayList<ScanItem> items = junkItem.getItems();
            if (items != null) {
                Iterator junkGroups = items.iterator();

                while (junkGroups.hasNext()) {
                    Object topItem = junkGroups.next();
                    ScanItem topScan = (ScanItem) topItem;
                    if (topScan.isSelected()) {
                        ArrayList<ScanItem> subItems = topScan.getChildren();
                        if (subItems != null) {
                            Iterator subIterator = subItems.iterator();
                             while (subIterator.hasNext()) {
                                Object sub = subIterator.next();
                                ScanItem subScan = (ScanItem) sub;
                                FileHelper.instance.delete(new File(subScan.getPath()));
                                if(cleanListener != null){
                                    cleanListener.onPathDeleted(subScan.getPath());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
