package com.albetix.clean.clean.engine;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.text.TextUtils;

import com.matrix.framework.util.FileHelper;
import com.matrix.framework.log.LogUtils;
import com.space.clean.R;
import com.albetix.clean.base.config.MainConfig;
import com.albetix.clean.base.util.FileUtils;
import com.albetix.clean.base.util.IconLoader;
import com.albetix.clean.base.util.PackageHelper;
import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.IntRange;
import kotlin.reflect.KProperty;

/**
 * Scans two sources of cache and keeps one ScanItem per description. The first source is each
 * installed app's "cache" folder under the first volume's Android/data. The second is the cache
 * size the package manager reports for each installed package. All reported sizes are merged into
 * one shared item.
 */
public final class CacheScanEngine extends ScanEngine {
    public static final Companion Companion = new Companion(null);
    /**
     * Description of the single item that collects every package-manager cache size, which is any
     * size recorded with an empty path.
     */
    private static String systemCachePackage = "com.system.cache";
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CacheScanEngine.class), "pkgManager", "getPkgManager()Landroid/content/pm/PackageManager;"))};
    private final Lazy pkgManagerLazy = LazyKt.lazy(PackageManagerProvider.INSTANCE);
    /**
     * Decides whether package-manager sizes are recorded at all. prepareScan recomputes it before
     * each scan.
     */
    private boolean includeSystemCache = true;
    private ArrayList<ScanItem> pendingItems;
    /**
     * Counts down once per installed package when its size request is answered or skipped.
     */
    private CountDownLatch statsLatch;
    /**
     * Fixed when the engine is created, so every scan on one engine compares the same instant.
     */
    private final long scanStartTime = System.currentTimeMillis();
    private Context context;

    public CacheScanEngine(Context context) {
        super(ScanCategory.CATEGORY_CACHE);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    private final PackageManager getPkgManager() {
        return (PackageManager)this.pkgManagerLazy.getValue();
    }

    @Override
    protected void prepareScan() {
        super.prepareScan();
        pendingItems = new ArrayList<>();
        MainConfig config = MainConfig.Companion.getInstance();
        // This is the counterpart of clean(), which stores its own scanStartTime plus 300000 ms.
        // Example: if clean() ran on an engine with scanStartTime 1000000, the stored value is
        // 1300000. An engine created at 1200000 then drops system-cache sizes; one created at
        // 1400000 keeps them.
        includeSystemCache = this.scanStartTime > config.getShowSystemCacheTime();

    }

    @Override
    public void startScan(ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // The parent runs prepareScan first and only then stores the listener, so prepareScan must
        // not rely on getListener().
        super.startScan(listener);
        listener.onCategoryStart(getCategory());
        try {
            // Folder caches are recorded synchronously, but package sizes arrive later through
            // PackageSizeObserver. This order keeps folder items ahead of any callback.
            scanAndroidDataDirs();
            scanInstalledPackages();
        } catch (Exception error) {
            // a failed scan still reports what was found so far
        } finally {
            // Runs after the synchronous work and the package-size callbacks, even on cancel or
            // error, so exactly one finish report is sent.
            ScanCategory category = getCategory();
            ArrayList<ScanItem> items = getScanItems();
            Iterable<ScanItem> source = getScanItems();
            // One size per item, in the same order as the items.
            Collection<Long> sizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
            for (ScanItem item : source) {
                sizes.add(item.getSize());
            }

            listener.onScanFinished(category, items, CollectionsKt.sumOfLong(sizes));

        }

    }

    private final void scanAndroidDataDirs() {
        String[] volume = FileUtils.INSTANCE.getVolumePaths(context);
        // With no volume paths, the null parent makes this the absolute path /Android/data. An
        // empty array throws here instead, and startScan's catch absorbs that.
        File rootDir = new File(volume != null ? volume[0] : null, "/Android/data");

        if (rootDir.exists() && rootDir.isDirectory()) {
            File[] packageDirs = rootDir.listFiles();
            // null when the folder cannot be listed; startScan still asks for the package sizes
            if (packageDirs == null) {
                return;
            }
            Intrinsics.checkExpressionValueIsNotNull(packageDirs, "files");
            Iterator iterator = ArraysKt.getIndices(packageDirs).iterator();

            while (iterator.hasNext()) {
                int index = ((IntIterator) iterator).nextInt();
                // Checked once per folder; items recorded so far are kept unless cancel() cleared
                // them.
                if (getCancelFlag().get()) {
                    return;
                }

                ScanListener scanListener = getListener();
                if (scanListener != null) {
                    // Each folder adds 80/n percent, so this pass totals 80 and
                    // scanInstalledPackages adds the last 20. Example: 40 folders give 2.0 each.
                    scanListener.onProgress(80.0F / packageDirs.length);
                }
                File file = packageDirs[index];
                Intrinsics.checkExpressionValueIsNotNull(file, "file");

                // This app's own folder is skipped, and so are folders of packages that are not
                // installed.
                if (file.isDirectory() && !TextUtils.equals(file.getName(), context.getPackageName())) {
                    if (PackageHelper.Companion.create().isPackageInstalled(file.getName())) {
                        String name = file.getName();
                        Intrinsics.checkExpressionValueIsNotNull(name, "file.name");
                        scanPackageDir(file, name);
                    }
                }
            }
        }
    }

    /**
     * Only a direct child named exactly "cache" counts, and only when its measured size is above
     * zero.
     */
    private final void scanPackageDir(File packageDir, String packageName) {
        File[] files = packageDir.listFiles();
        // null when the folder cannot be listed, which newer systems do for other apps' folders
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (getCancelFlag().get()) {
                break;
            }
            Intrinsics.checkExpressionValueIsNotNull(file, "file");
            if (file.isDirectory() && Intrinsics.areEqual(file.getName(), "cache") && file.length() > 0L) {
                long size = FileUtils.INSTANCE.getSize(file);
                if (size > 0L) {
                    String path = file.getAbsolutePath();
                    Intrinsics.checkExpressionValueIsNotNull(path, "file.absolutePath");
                    // Always passes isLast false, so the folder pass never sorts from here.
                    recordCacheSize(path, packageName, size, false);
                }
            }
        }
    }

    /**
     * Adds size to the item whose description matches, or creates that item, and updates the total
     * and the listeners. An empty path marks a package-manager size. When isLast is true, the
     * items are sorted. Package sizes arrive on binder threads, so this, every sort and cancel
     * hold the engine's lock.
     */
    private final synchronized void recordCacheSize(String path, String packageName, long size, boolean isLast) {
        try {
            // scanPackageDir always passes an absolute path, while PackageSizeObserver passes "",
            // so the path alone tells the two sources apart.
            boolean isSystemCache = TextUtils.isEmpty(path);
            String pkgName;
            if (isSystemCache) {
                if (!includeSystemCache) {
                    return;
                }

                // Every package's reported size shares this one description, so they all add into
                // a single item whatever packageName is.
                pkgName = Companion.obtainSystemCachePackage();
            } else {
                pkgName = packageName;
            }

            boolean found = false;
            Iterator<ScanItem> iterator = getScanItems().iterator();
            while (iterator.hasNext()) {
                ScanItem item = iterator.next();
                // Folder items use the package name as their description and system sizes use the
                // shared one, so the two kinds stay separate items.
                if (Intrinsics.areEqual(item.getDescription(), pkgName)) {
                    item.setSize(item.getSize() + size);
                    setTotalSize(getTotalSize() + size);
                    ScanListener sizeListener = getListener();
                    if (sizeListener != null) {
                        sizeListener.onSizeFound(getCategory(), size);
                    }

                    // Sort for a size added to an existing item; the new-item branch below sorts
                    // on every insertion.
                    if (isLast) {
                        LogUtils.log("scanCompleted-->Exception CacheEngine line 116");
                        List sortedItems = getScanItems();
                        if (sortedItems.size() > 1) {
                            CollectionsKt.sortWith(sortedItems, new ExistingItemSortComparator());
                        }
                    }

                    found = true;
                    break;
                }
            }


            if (!found) {
                ScanItem newItem = new ScanItem();
                if (isSystemCache) {
                    newItem.setDescription(Companion.obtainSystemCachePackage());
                    newItem.setName(context.getString(R.string.system_cache));
                    newItem.setIcon(IconLoader.INSTANCE.getDrawable(R.mipmap.bx));
                } else {
                    newItem.setDescription(pkgName);
                    newItem.setName(PackageHelper.Companion.create().getAppLabelByPackage(pkgName));
                    // A package uninstalled since the install check throws NameNotFoundException
                    // here, and the catch below rethrows it unchecked.
                    newItem.setIcon(getPkgManager().getPackageInfo(packageName, 0).applicationInfo.loadIcon(getPkgManager()));
                }

                // items the user unchecked before start deselected
                ScanItem uncheckedItem = null;
                // Matches on pkgName, so a system-cache item matches the shared description's
                // unchecked entry.
                for (ScanItem checkItem : getUncheckList()) {
                    if (Intrinsics.areEqual(checkItem.getDescription(), pkgName)) {
                        uncheckedItem = checkItem;
                        break;
                    }
                }

                // Selected by default; deselected only if the user unchecked it before.
                if (uncheckedItem == null) {
                    newItem.setSelected(true);
                } else {
                    newItem.setSelected(false);
                }

                newItem.setSize(size);
                newItem.setCategory(getCategory());
                // The system-cache item gets an empty path, and clean() relies on that to choose
                // freeStorageAndNotify over deleting a file.
                newItem.setPath(path);
                setTotalSize(getTotalSize() + size);
                getScanItems().add(newItem);
                ScanListener pathListener = getListener();
                if (pathListener != null) {
                    pathListener.onPathScanned(path);
                }

                ScanListener sizeListener = getListener();
                if (sizeListener != null) {
                    sizeListener.onSizeFound(getCategory(), size);
                }

                // Sorted again after each insertion so the list stays largest first.
                List sortedItems = getScanItems();
                if (sortedItems.size() > 1) {
                    CollectionsKt.sortWith(sortedItems, new NewItemSortComparator());
                }


                if (isLast) {
                    LogUtils.log("scanCompleted-->Exception CacheEngine line 153");
                }
            }
        } catch (Throwable error) {
            // Lets checked exceptions such as NameNotFoundException leave without a throws clause.
            throw rethrow(error);
        }
    }

    /**
     * Requests each installed package's stats through a reflective call; the results come back in
     * PackageSizeObserver. Only the last index carries isLast, and its callback, or a failure
     * here, sorts the items. This waits for every callback before it returns.
     */
    private final void scanInstalledPackages() {
        PackageManager packageManager = context.getPackageManager();
        Intrinsics.checkExpressionValueIsNotNull(packageManager, "context.packageManager");
        List<PackageInfo> installList = packageManager.getInstalledPackages(0);
        if (installList != null) {
            statsLatch = new CountDownLatch(installList.size());
            IntRange indices = CollectionsKt.getIndices(installList);
            if (indices != null) {
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    if (getCancelFlag().get()) {
                        return;
                    }

                    PackageInfo info = installList.get(index);
                    boolean isLast;
                    // Decided before this app is skipped. If this app is the final entry, no
                    // request carries isLast.
                    if (index == installList.size() - 1) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }

                    if (Intrinsics.areEqual(info.packageName, context.getPackageName())) {
                        statsLatch.countDown();
                        continue;
                    }

                    // getPackageSizeInfo is reached only through reflection; a failed invocation
                    // lands in one of the catches.
                    try {
                        // the sizes arrive asynchronously in PackageSizeObserver
                        PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                                .invoke(packageManager, info.packageName, new PackageSizeObserver(isLast));
                    } catch (Exception error) {
                        // No callback will come for this package, so it is counted down now and
                        // the loop moves on.
                        statsLatch.countDown();
                        if (isLast) {
                            LogUtils.log("scanCompleted-->Exception CacheEngine line 180");
                            synchronized (this) {
                                List sortedItems = getScanItems();
                                if (sortedItems.size() > 1) {
                                    CollectionsKt.sortWith(sortedItems, new ScanErrorSortComparator());
                                }
                            }
                        }
                        continue;
                    } catch (Throwable error) {
                        // Non-Exception throwables still sort the items for the last package
                        // before propagating.
                        if (isLast) {
                            LogUtils.log("scanCompleted-->Exception CacheEngine line 180");
                            synchronized (this) {
                                List sortedItems = getScanItems();
                                if (sortedItems.size() > 1) {
                                    CollectionsKt.sortWith(sortedItems, new FinalSortComparator());
                                }
                            }
                        }
                        throw error;
                    }

                    // Sorted as soon as the last request is issued; the finish is reported by
                    // startScan once every callback has arrived.
                    if (isLast) {
                        LogUtils.log("scanCompleted-->Exception CacheEngine line 180");
                        synchronized (this) {
                            List sortedItems = getScanItems();
                            if (sortedItems.size() > 1) {
                                CollectionsKt.sortWith(sortedItems, new ScanFailureSortComparator());
                            }
                        }
                    }
                }
            }
        }

        // Waits for the callbacks, so their sizes are in the items and the total startScan reports.
        if (statsLatch != null) {
            try {
                statsLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // reports what has arrived so far
            }
        }

        ScanListener progressListener = getListener();
        if (progressListener != null) {
            // Sent after every callback has arrived or the wait has timed out.
            progressListener.onProgress(20.0F);
        }

    }

    /**
     * Uses only the first result in the cache category; unselected items are left alone. A
     * selected item with an empty path asks the system to free storage; any other path is deleted
     * and reported to the listener, which may be null.
     */
    public void clean(List<CleanEngine.ResultItem> cleanList, CleanListener listener) {
        Intrinsics.checkParameterIsNotNull(cleanList, "cleanList");

        CleanEngine.ResultItem resultItem = null;
        for (CleanEngine.ResultItem candidate : cleanList) {
            if (Intrinsics.areEqual(candidate.getCategory(), ScanCategory.CATEGORY_CACHE)) {
                resultItem = candidate;
                break;
            }
        }

        List<ScanItem> items = resultItem != null ? resultItem.getItems() : null;
        if (items != null) {
            for (ScanItem scanItem : items) {
                if (scanItem.isSelected()) {
                    if (TextUtils.isEmpty(scanItem.getPath())) {
                        try {
                            MainConfig.Companion
                                    .getInstance()
                                    .setShowSystemCacheTime(scanStartTime + 1000 * 60 * 5);
                            PackageManager manager = PackageHelper.Companion.create().getPackageManager();
                            // Long.MAX_VALUE asks the system to free as much as it can. Completion
                            // goes to CacheCleanObserver, and onPathDeleted is not sent for this item.
                            manager.getClass()
                                    .getMethod("freeStorageAndNotify", JvmClassMappingKt.getJavaPrimitiveType(Reflection.getOrCreateKotlinClass(long.class)),
                                            IPackageDataObserver.class)
                                    .invoke(manager, Long.MAX_VALUE, new CacheCleanObserver());
                        } catch (Exception e) {
                            // failures of the reflective call are ignored
                        }
                    } else {
                        // onPathDeleted is sent without checking whether the delete succeeded.
                        FileHelper.instance.delete(new File(scanItem.getPath()));
                        if (listener != null) {
                            listener.onPathDeleted(scanItem.getPath());
                        }
                    }
                }
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged. The return type only
        // lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    /**
     * Called back by the system rather than from the scan's own call stack. Only cacheSize is
     * used; the engine's isLast is carried through to recordCacheSize.
     */
    public final class PackageSizeObserver extends IPackageStatsObserver.Stub {
        private boolean isLast;

        public PackageSizeObserver(boolean isLast) {
            this.isLast = isLast;
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // Missing stats or a zero cache records nothing, so on the last package the items are
            // sorted here.
            try {
            if (stats != null && stats.cacheSize > 0L) {
                String packageName = stats.packageName;
                if (packageName == null) {
                    Intrinsics.throwNpe();
                }
                // The empty path routes this size into the shared system-cache item.
                recordCacheSize("", packageName, stats.cacheSize, isLast);
            } else if (isLast) {
                LogUtils.log("scanCompleted-->Exception CacheEngine line 192");
                synchronized (CacheScanEngine.this) {
                    List sortedItems = getScanItems();
                    if (sortedItems.size() > 1) {
                        CollectionsKt.sortWith(sortedItems, new StatsSortComparator());
                    }
                }
            }
            } finally {
                CountDownLatch latch = statsLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

    /**
     * Completion of freeStorageAndNotify is received and ignored.
     */
    public final class CacheCleanObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            // nothing to do once the cache is freed
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final String obtainSystemCachePackage() {
            return CacheScanEngine.getSystemCachePackage();
        }
    }

    public static final String getSystemCachePackage() {
        return systemCachePackage;
    }
}
