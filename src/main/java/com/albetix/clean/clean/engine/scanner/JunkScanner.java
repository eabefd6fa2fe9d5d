/*
 * Sorts junk found during a walk into four groups: log files, temporary files, empty directories
 * and numbered files under LOST.DIR. accept does this sorting itself and always returns false, so
 * BaseScanner.visit never calls createItem and the base list stays empty until report fills it.
 * Each entry's size is added to the running total and announced as it is found. At report time
 * each non-empty group is wrapped in a parent item with a summed size.
 */
package com.albetix.clean.clean.engine.scanner;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.space.clean.R;
import com.albetix.clean.base.util.FileUtils;
import com.albetix.clean.base.util.IconLoader;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public final class JunkScanner extends BaseScanner {
    private final Resources resources;
    /**
     * Per-group entry lists that addJunkItem fills; report attaches them as the children of the
     * group items.
     */
    private ArrayList<ScanItem> logItems = new ArrayList<>();
    private ArrayList<ScanItem> tempItems = new ArrayList<>();
    private ArrayList<ScanItem> emptyItems = new ArrayList<>();
    private ArrayList<ScanItem> uselessItems = new ArrayList<>();

    public JunkScanner(Context context, ScanListener listener) {
        super(context, ScanCategory.CATEGORY_JUNK, listener);
        this.resources = context.getResources();
    }

    @Override
    public boolean accept(File file, boolean isFile) {

        if (isFile) {
            String path = file.getAbsolutePath();

            // The checks run in order and stop at the first match, so a .log file inside
            // dalvik-cache lands only in the log group. The .log test ignores case, while the
            // .tmp, .temp and dalvik-cache tests do not.
            if (StringsKt.endsWith(path, ".log", true)) {
                this.addJunkItem(file, logItems);
            }

            else if (StringsKt.contains(path, "/LOST.DIR/", false) && TextUtils.isDigitsOnly(file.getName())) {
                // Only names made entirely of digits inside a LOST.DIR folder count, for example
                // /LOST.DIR/12345 but not /LOST.DIR/a.txt.
                this.addJunkItem(file, uselessItems);
            }

            else if (StringsKt.endsWith(path, ".tmp", false) ||
                    StringsKt.endsWith(path, ".temp", false) ||
                    StringsKt.contains(path, "dalvik-cache", false)
                    ) {
                this.addJunkItem(file, tempItems);
            }


        } else if (file.list() != null) {
            // A directory whose listing is empty, as opposed to unreadable (null), is recorded as
            // an empty folder.
            String[] list = file.list();
            if (list.length == 0) {
                addJunkItem(file, emptyItems);
            }
        }

        // The entry has already been recorded above; returning true would make visit call
        // createItem, which returns null here.
        return false;
    }


    /**
     * The entry goes to whichever list is passed.
     */
    private void addJunkItem(File file, ArrayList<ScanItem> group) {
        long size = FileUtils.INSTANCE.getSize(file);

        // A zero size is counted as 1024, so such an entry still raises its group total; for
        // example, a 0-byte log beside a 3000-byte log makes the log group 4024.
        if(size == 0){
            size = 1024;
        }

        ScanItem item = new ScanItem();
        item.setPath(file.getAbsolutePath());
        item.setSize(size);
        group.add(item);

        // Reached from accept, which BaseScanner.visit calls while holding the scanner lock, so
        // this total update shares visit's lock.
        setTotalSize(getTotalSize() +item.getSize());
        getListener().onSizeFound(getCategory(), item.getSize());
    }

    @Override
    public ScanItem createItem(File file) {
        return null;
    }

    @Override
    public synchronized void report() {
        // Every group goes through the same steps: sum its entry sizes, skip the group when the
        // sum is zero, otherwise add a parent item named from a string resource, with the entry
        // list as children and the sum as its size.
        Collection<Long> logSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(logItems, 10));
        for (ScanItem child : logItems) {
            logSizes.add(child.getSize());
        }
        long logSize = CollectionsKt.sumOfLong(logSizes);

        if (logSize != 0) {
            ScanItem item = new ScanItem();
            item.setName(getContext().getString(R.string.junk_log));
            item.setCategory(getCategory());
             item.setChildren(logItems);
            item.setSize(logSize);

            item.setIcon(IconLoader.INSTANCE.getDrawable(R.mipmap.b4));

            // Group items are appended in the order log, temporary, empty, LOST.DIR, and the
            // listener receives them in that order.
            getItems().add(item);
        }

        Collection<Long> tempSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tempItems, 10));
        for (ScanItem child : tempItems) {
            tempSizes.add(child.getSize());
        }
         long tempSize = CollectionsKt.sumOfLong(tempSizes);

        if (tempSize != 0) {
            ScanItem item = new ScanItem();
            item.setName(getContext().getString(R.string.junk_temp));
            item.setCategory(getCategory());
            item.setChildren(tempItems);
            // Recomputes the same sum as tempSize above, so the item size equals the value just
            // tested.
            Collection<Long> tempChildSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tempItems, 10));
            for (ScanItem child : tempItems) {
                tempChildSizes.add(child.getSize());
            }
            item.setSize(CollectionsKt.sumOfLong(tempChildSizes));

            item.setIcon(IconLoader.INSTANCE.getDrawable(R.mipmap.b4));

            getItems().add(item);
        }

        Collection<Long> emptySizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(emptyItems, 10));
        for (ScanItem child : emptyItems) {
            emptySizes.add(child.getSize());
        }
        long emptySize = CollectionsKt.sumOfLong(emptySizes);

        if (emptySize != 0) {
            ScanItem item = new ScanItem();
            item.setName(getContext().getString(R.string.junk_empty));
            item.setCategory(getCategory());
            item.setChildren(emptyItems);
            Collection<Long> emptyChildSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(emptyItems, 10));
            for (ScanItem child : emptyItems) {
                emptyChildSizes.add(child.getSize());
            }
            item.setSize(CollectionsKt.sumOfLong(emptyChildSizes));

            item.setIcon(IconLoader.INSTANCE.getDrawable(R.mipmap.b4));

            getItems().add(item);
        }

        Collection<Long> uselessSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uselessItems, 10));
        for (ScanItem child : uselessItems) {
            uselessSizes.add(child.getSize());
        }
        long uselessSize = CollectionsKt.sumOfLong(uselessSizes);

        if (uselessSize != 0) {
            ScanItem item = new ScanItem();
            item.setName(getContext().getString(R.string.junk_useless));
            item.setCategory(getCategory());
            item.setChildren(uselessItems);
            Collection<Long> uselessChildSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uselessItems, 10));
            for (ScanItem child : uselessItems) {
                uselessChildSizes.add(child.getSize());
            }
            item.setSize(CollectionsKt.sumOfLong(uselessChildSizes));

            item.setIcon(IconLoader.INSTANCE.getDrawable(R.mipmap.b4));
            getItems().add(item);
        }

        // The final total is the sum of the group sizes; for example, a log group of 4024 and a
        // temporary group of 2048 give 6072.
        Collection<Long> itemSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(getItems(), 10));
        for (ScanItem item : getItems()) {
            itemSizes.add(item.getSize());
        }
        getListener().onScanFinished(getCategory(), getItems(), CollectionsKt.sumOfLong(itemSizes));

    }
}
