/*
 * Finds .apk files during a walk and turns each one the package manager can parse into an item
 * with its label, icon, package name and size. Paths already stored for the APK category in
 * ScanDbHelper start unselected and all others start selected. report hands the collected list and
 * its summed size to the listener.
 */
package com.albetix.clean.clean.engine.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.albetix.clean.base.util.FileUtils;
import com.albetix.clean.base.util.PackageHelper;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.residual.ScanDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public final class ApkScanner extends BaseScanner {
    private final PackageManager packageManager = PackageHelper.Companion.create().getPackageManager();
    private final ArrayList<ScanItem> existingItems;

    public ApkScanner(Context context, ScanListener listener) {
        super(context, ScanCategory.CATEGORY_APK, listener);

        // Stored items for this category, compared by path in createItem to choose each item's
        // default selection.
        existingItems =   ScanDbHelper.companion.getInstance().queryByCategory(getCategory());

    }

    @Override
    public boolean accept(File file, boolean isFile) {
        // The match ignores case, so APP.APK also matches; directories are never accepted.
        return isFile && StringsKt.endsWith(file.getName(), ".apk", true);
    }

    @Override
    public ScanItem createItem(File file) {
        PackageHelper packageHelper = PackageHelper.Companion.create();
        ApplicationInfo appInfo =  packageHelper.getApkInfo(file.getAbsolutePath());
        // When the archive cannot be parsed, the null return makes BaseScanner.visit skip the
        // file, so it adds no size.
        if(appInfo != null) {
            ScanItem item = new ScanItem();
            item.setSize(FileUtils.INSTANCE.getSize(file));
            item.setDescription(PackageHelper.Companion.create().getPackageNameFromApk(file.getAbsolutePath()));
            item.setPath(file.getAbsolutePath());

            item.setCategory(getCategory());
            item.setName(appInfo.loadLabel(packageManager).toString());
            item.setIcon(appInfo.loadIcon(packageManager));

            boolean marked = false;
            for (ScanItem stored : existingItems){
                if( Intrinsics.areEqual(stored.getPath(), file.getAbsolutePath())){
                     marked = true;
                     break;
                }
            }

            // A stored path starts unselected, so ScanManager.clean leaves that file alone unless
            // its selection changes.
            item.setSelected(!marked);
            return item;
        }
        return null;

    }

    @Override
    public synchronized void report() {
        // Sums the item sizes instead of reading the running total; for example, items of 2 MB and
        // 3 MB report 5 MB.
        Collection<Long> sizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(getItems(), 10));
        for (ScanItem item : getItems()) {
            sizes.add(item.getSize());
        }
        getListener().onScanFinished(getCategory(), getItems(), CollectionsKt.sumOfLong(sizes));
    }
}
