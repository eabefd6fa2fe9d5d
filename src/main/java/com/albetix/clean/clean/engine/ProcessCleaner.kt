/*
 * Finds running app packages, measures them and kills their background processes. Each scan entry
 * point tries sources in a fixed order: running services, then running app processes, then /proc
 * cmdlines, then usage stats from the last five hours. It moves to the next source only while
 * scanItems is still empty and stopped is unset. Every source filters packages through
 * isCandidate. Synchronous sources build items with createItem, while the usage-stats source
 * builds them in a PackageStats callback after a reflective size query. killProcess stores an
 * ignore entry before killing, and the ignore entries are reloaded at the start of each scan and
 * can cut the chain short.
 */
package com.albetix.clean.clean.engine

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import com.matrix.framework.utils.CloseUtils
import com.matrix.framework.log.LogUtils
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.base.util.PermissionUtils
import com.albetix.clean.clean.residual.IgnoreItem
import com.albetix.clean.clean.residual.ScanDbHelper
import com.albetix.clean.clean.engine.listener.CleanListener
import com.albetix.clean.clean.engine.listener.ScanListener
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.regex.Pattern

/**
 * scanItems, listener, cancelFlag, uncheckList and totalSize are not declared here and come from
 * ScanEngine; every source below writes into that shared state.
 */
class ProcessCleaner(context: Context) : ScanEngine(ScanCategory.CATEGORY_PROCESS) {
    private val context = context
    /**
     * Resolved on first use, then shared by isCandidate, createItem and the size callback.
     */
    private val pkgManager: PackageManager by lazy { PackageHelper.create().packageManager }
    private val am: ActivityManager by lazy { context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager }
    private val scanDbHelper: ScanDbHelper by lazy { ScanDbHelper.companion.instance }
    /**
     * Set only by isCandidate when a package matches an ignore entry; checked before each fallback
     * source and cleared by prepareScan.
     */
    private var stopped = false
    /**
     * Only scanProcesses and collectProcesses assign this, so startScan and scanSynchronized use
     * whatever value was set last (false at first).
     */
    private var skipSystemApps = false
    /**
     * Reloaded from ScanDbHelper at the start of each entry point; isCandidate treats null as
     * having no ignore entries.
     */
    private var ignoreItems: ArrayList<IgnoreItem>? = null

    /**
     * isCandidate rejects these names before any PackageManager lookup, so they are never listed
     * or killed.
     */
    private val protectedPackages = arrayOf(
        "com.huawei.android.launcher",
        "com.android.systemui",
        "com.android.phone", "com.android.contacts",
        "com.android.bluetooth",
        "com.android.incallui",
        "com.android.providers.telephony",
        "com.android.server.telecom",
        "com.android.providers.applications",
        "com.android.providers.drm",
        "com.android.defcontainer",
        "com.android.vending",
        "com.android.settings",
        "com.android.gallery3d",
        "com.mediatek.voicecommand",
        "com.android.mms",
        "com.mediatek.bluetooth",
        "com.google.android.googlequicksearchbox",
        "com.google.android.gms",
        "com.android.vending",
        "com.sonyericsson.home",
        "com.albetix.greenclean"
    )

    override fun prepareScan() {
        super.prepareScan()
        // An ignore entry met in an earlier scan on this instance does not stop this one's chain.
        stopped = false
    }

    /**
     * Reports onProgress(25f) once after each of the four source steps.
     */
    override fun startScan(listener: ScanListener) {
        super.startScan(listener)
        listener.onCategoryStart(category)
        ignoreItems = scanDbHelper.loadIgnoreItems()

        scanRunningServices()
        listener.onProgress(25f)
        if (!stopped && scanItems.size == 0) {
            LogUtils.log("scanlog", "getRunningServices获取不到")
            scanRunningAppProcesses()
        }
        listener.onProgress(25f)
        if (!stopped && scanItems.size == 0) {
            LogUtils.log("scanlog", "getRunningAppProcesses获取不到")
            scanProcFs()
        }
        listener.onProgress(25f)
        // The usage-stats path finishes asynchronously: its onScanFinished and final progress come
        // from queryPackageSize (the last package's observer callback, or its failed query), so
        // this branch does not report them itself.
        if (!stopped && scanItems.size == 0 && Build.VERSION.SDK_INT >= 22 && PermissionUtils.hasUsageStatsPermission(context)) {
            LogUtils.log("scanlog", "getRunningAppProc获取不到")
            scanUsageStats()
        } else {
            if (scanItems.size > 1) {
                // Negating both sizes sorts largest first: sizes 10, 30, 20 become 30, 20, 10.
                scanItems.sortWith(Comparator { lhs, rhs ->
                    compareValues(-lhs.size, -rhs.size)
                })
            }
            listener.onScanFinished(category, scanItems, scanItems.map { it.size }.sum())
            listener.onProgress(25f)
        }
    }

    /**
     * Runs the same chain as startScan, but the caller chooses skipSystemApps, icon loading and
     * cleanResidual; with cleanResidual false, ignore entries never set stopped.
     */
    fun scanProcesses(listener: ScanListener, skipSystemApps: Boolean = false, scanIcon: Boolean = false, cleanResidual: Boolean = true) {
        this.skipSystemApps = skipSystemApps
        super.startScan(listener)
        listener.onCategoryStart(category)
        ignoreItems = scanDbHelper.loadIgnoreItems()

        scanRunningServices(scanIcon, cleanResidual)
        listener.onProgress(25f)
        if (!stopped && scanItems.size == 0) {
            LogUtils.log("scanlog", "getRunningServices获取不到")
            scanRunningAppProcesses(scanIcon, cleanResidual)
        }
        listener.onProgress(25f)
        if (!stopped && scanItems.size == 0) {
            LogUtils.log("scanlog", "getRunningAppProcesses获取不到")
            scanProcFs(scanIcon, cleanResidual)
        }
        listener.onProgress(25f)
        if (!stopped && scanItems.size == 0 && Build.VERSION.SDK_INT >= 22 && PermissionUtils.hasUsageStatsPermission(context)) {
            LogUtils.log("scanlog", "getRunningAppProc获取不到")
            scanUsageStats(scanIcon, cleanResidual)
        } else {
            if (scanItems.size > 1) {
                scanItems.sortWith(Comparator { lhs, rhs ->
                    compareValues(-lhs.size, -rhs.size)
                })
            }
            listener.onScanFinished(category, scanItems, scanItems.map { it.size }.sum())
            listener.onProgress(25f)
        }
    }

    /**
     * Uses only the first result group of the process category. Each selected item is killed and
     * then reported by its label through onPathDeleted.
     */
    fun killSelected(cleanList: List<CleanEngine.ResultItem>, listener: CleanListener?) {
        val cleanItems = cleanList.firstOrNull { it.category == ScanCategory.CATEGORY_PROCESS }?.items
        if (null != cleanItems) {
            for (item in cleanItems) {
                if (item.isSelected) {
                    killProcess(item)
                    listener?.onPathDeleted(item.name)
                }
            }
        }
    }

    /**
     * Runs the chain without listener calls of its own and returns the scanItems list object
     * itself. On the usage-stats path that list is filled by callbacks, so it may still be empty
     * when returned.
     */
    fun collectProcesses(skipSystemApps: Boolean = true): ArrayList<ScanItem> {
        prepareScan()
        ignoreItems = scanDbHelper.loadIgnoreItems()
        this.skipSystemApps = skipSystemApps

        scanRunningServices(false, true)
        if (!stopped && scanItems.size == 0) {
            scanRunningAppProcesses(false, true)
        }
        if (!stopped && scanItems.size == 0) {
            scanProcFs(false, true)
        }
        if (!stopped && scanItems.size == 0 && Build.VERSION.SDK_INT >= 22 && PermissionUtils.hasUsageStatsPermission(context)) {
            scanUsageStats(false, true)
        } else {
            if (scanItems.size > 1) {
                scanItems.sortWith(Comparator { lhs, rhs ->
                    compareValues(-lhs.size, -rhs.size)
                })
            }
        }
        return scanItems
    }

    @SuppressLint("MissingPermission")
    fun killProcess(item: ScanItem) {
        // The package name lives in description; a null description makes the !! throw before
        // anything is recorded or killed.
        val pkgName = item.description!!
        // Records an ignore entry whose time is now plus 5 × 60 × 1000 = 300000 ms. While it is
        // loaded into ignoreItems, a scan that meets this package stops its fallback chain.
        scanDbHelper.updateIgnore(pkgName, false, System.currentTimeMillis() + 5 * 60 * 1000)
        am.killBackgroundProcesses(pkgName)
    }

    /**
     * 扫描后直接结束找到的全部进程
     */
    fun scanSynchronized(listener: ScanListener) {
        // Unlike startScan, sends no onCategoryStart or progress reports and kills every found
        // item, whether or not it is selected.
        super.startScan(listener)
        ignoreItems = scanDbHelper.loadIgnoreItems()

        // The lock on scanItems is held through both the scan and the kills, so code that
        // synchronizes on the same list waits for the whole pass.
        synchronized(scanItems, {
            scanRunningServices(false)
            if (!stopped && scanItems.size == 0) {
                scanRunningAppProcesses(false)
            }

            if (!stopped && scanItems.size == 0) {
                scanProcFs(false)
            }

            if (!stopped && scanItems.size == 0 && Build.VERSION.SDK_INT >= 22 && PermissionUtils.hasUsageStatsPermission(context)) {
                scanUsageStats(false)
            }

            // onScanFinished is reported before the kills run, so the listener sees the list first.
            listener.onScanFinished(category, scanItems, scanItems.map { it.size }.sum())

            for (item in scanItems) {
                killProcess(item)
            }
        })
    }

    private fun scanRunningAppProcesses(scanIcon: Boolean = true, cleanResidual: Boolean = true) {
        // The result may be null, which the safe call treats as no processes.
        val runningList = am.runningAppProcesses
        runningList?.forEachIndexed { index, info ->
            if (cancelFlag.get()) return

            // Only the first package loaded in the process is considered.
            val pkgName = info.pkgList[0]
            if (isCandidate(pkgName, info.pid, cleanResidual)) {
                scanItems.add(createItem(pkgName, info.pid, scanIcon))
            }
        }
    }

    private fun scanRunningServices(scanIcon: Boolean = true, cleanResidual: Boolean = true) {
        // Integer.MAX_VALUE puts no cap on the number of services returned.
        val runningList = am.getRunningServices(Integer.MAX_VALUE)
        for (info in runningList) {
            if (cancelFlag.get()) return

            val pkgName = info.service.packageName
            if (isCandidate(pkgName, info.pid, cleanResidual)) {
                scanItems.add(createItem(pkgName, info.pid, scanIcon))
            }
        }
    }

    private fun scanProcFs(scanIcon: Boolean = true, cleanResidual: Boolean = true) {
        // Entries under /proc are tried one by one; only directories whose name parses as a pid
        // and whose cmdline gives a package-like name become items.
        val files = File("/proc").listFiles()
        for (file in files) {
            if (cancelFlag.get()) return

            if (file.isDirectory) {
                try {
                    // Non-numeric entries such as "self" throw NumberFormatException. Unreadable
                    // cmdlines throw IOException. Both are caught below, and that entry is
                    // skipped.
                    val pid = Integer.parseInt(file.getName())
                    val pkgName = readProcessName(pid)
                    if (pkgName != null) {
                        if (isCandidate(pkgName, pid, cleanResidual)) {
                            scanItems.add(createItem(pkgName, pid, scanIcon))
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    @TargetApi(22)
    private fun scanUsageStats(scanIcon: Boolean = true, cleanResidual: Boolean = true) {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val endTime = System.currentTimeMillis()
        // 获取5小时前到当前的应用列表
        val startTime = endTime - 1000 * 60 * 60 * 5
        // With startTime = endTime − 18,000,000 ms, the query returns the daily buckets
        // overlapping the last five hours.
        val usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime)
        if (usageStatsList != null && usageStatsList.size > 0) {
            // Candidates are checked without a pid, so these are not de-duplicated against
            // scanItems. A package has one record per daily bucket, so its name is taken once.
            val candidates = usageStatsList.map { it.packageName }.distinct().filter { isCandidate(it, null, cleanResidual) }
            for (i in candidates.indices) {
                // Only the last package's callback (which also sorts the list), or its failed
                // query, reports onScanFinished.
                queryPackageSize(candidates[i], i == candidates.size - 1)
            }
            // With no candidate no callback comes, so the (empty) finish is reported here.
            if (candidates.isEmpty()) listener?.onScanFinished(category, scanItems, 0L)
        } else listener?.onScanFinished(category, scanItems, 0L)
    }

    /**
     * Rejects names in protectedPackages, the package of CleanBooster.context, names starting with
     * "android", packages PackageManager cannot resolve, and system apps when skipSystemApps is
     * set. Then applies the ignore list and, when a pid is given, the duplicate check.
     */
    private fun isCandidate(pkgName: String, pid: Int?, cleanResidual: Boolean): Boolean {
        if (protectedPackages.any { it == pkgName }) return false
        if (pkgName.contentEquals(CleanBooster.context.packageName)) return false
        if (pkgName.startsWith("android")) return false

        try {
            // A name that is not an installed package makes getPackageInfo throw; the catch below
            // returns false for it.
            val info = pkgManager.getPackageInfo(pkgName, 0)
            if (skipSystemApps && (info.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0) return false
            if (cleanResidual) {
                if (null != ignoreItems && ignoreItems!!.any { it.pkgName == pkgName }) {
                    // stopped skips every later fallback source of this scan; prepareScan resets it
                    // for the next one.
                    stopped = true
                    return false
                }
            }
            if (pid != null) {

                // With a pid, a package is added once: if /proc yields "pkg" and "pkg:push", both
                // read as "pkg", and the second is rejected.
                return scanItems.firstOrNull { it.description == pkgName } == null
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    private fun createItem(pkgName: String, pid: Int?, scanIcon: Boolean): ScanItem {
        val item = ScanItem()
        item.description = pkgName
        item.category = category
        if (pid != null) {
            // Without a pid no memory is measured, and the item keeps the size ScanItem starts
            // with.
            item.size = getProcessMemory(intArrayOf(pid))
        }
        try {
            // A failed lookup leaves the name null, and onPathScanned then receives "System
            // Process".
            val info = pkgManager.getPackageInfo(pkgName, 0)
            if (scanIcon) {
                item.icon = info.applicationInfo!!.loadIcon(pkgManager)
            }
            item.name = info.applicationInfo!!.loadLabel(pkgManager).toString()
        } catch (e: Exception) {
        }
        val uncheckItem = uncheckList.firstOrNull { it.description == pkgName }
        // Items start selected unless uncheckList holds an entry with the same package name.
        item.isSelected = uncheckItem == null
        totalSize += item.size

        listener?.onSizeFound(category, item.size)
        listener?.onPathScanned(item.name ?: "System Process")
        return item
    }

    private fun getProcessMemory(pids: IntArray): Long {
        val memoryInfo = am.getProcessMemoryInfo(pids)
        // totalPss is in kilobytes; one pid with totalPss 2048 gives (2048 + 1) × 1024 = 2,098,176
        // bytes.
        return (memoryInfo.fold(0L, { sum, elem ->
            sum + elem.totalPss.toLong()
        }) + 1) * 1024
    }

    private fun queryPackageSize(pkgName: String, isLast: Boolean): Long {
        var size = 0L
        // getPackageSizeInfo is looked up by reflection on PackageManager, with the package name
        // and an IPackageStatsObserver as parameters.
        val method = PackageManager::class.java.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)

        try {
            method.invoke(pkgManager, pkgName, object : IPackageStatsObserver.Stub() {
                override fun onGetStatsCompleted(stats: PackageStats?, succeeded: Boolean) {
                    if (stats != null) {
                        // The size is cache + data + code, for example 1,000,000 + 4,000,000 +
                        // 20,000,000 = 25,000,000 bytes.
                        size = (stats.cacheSize + stats.dataSize + stats.codeSize)

                        val item = ScanItem()
                        item.description = pkgName
                        item.category = category
                        item.size = size
                        val info = pkgManager.getPackageInfo(pkgName, 0)
                        item.icon = info.applicationInfo!!.loadIcon(pkgManager)
                        item.name = info.applicationInfo!!.loadLabel(pkgManager).toString()
                        // Same selection rule as createItem: false when uncheckList names this
                        // package, otherwise true.
                        item.isSelected = uncheckList.firstOrNull { it.description == pkgName }?.let { false } ?: true
                        totalSize += item.size

                        listener?.onSizeFound(category, item.size)
                        listener?.onPathScanned(item.name ?: "System Process")
                        scanItems.add(item)
                    }

                    if (isLast) {
                        if (scanItems.size > 1) {
                            scanItems.sortWith(Comparator { lhs, rhs ->
                                compareValues(-lhs.size, -rhs.size)
                            })
                        }
                        listener?.onScanFinished(category, scanItems, scanItems.map { it.size }.sum())
                        listener?.onProgress(25f)
                    }
                }
            })
        } catch (e: Throwable) {
            // No callback comes for a failed query, so the last package reports the finish here.
            if (isLast) {
                listener?.onScanFinished(category, scanItems, scanItems.map { it.size }.sum())
                listener?.onProgress(25f)
            }
            return size
        }

        // The observer may run after this returns, so size can still be 0 here; the callers in
        // this class ignore the value.
        return size
    }

    @Throws(IOException::class)
    private fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            var line: String?
            val pkgNamePattern = Pattern.compile("^([A-Za-z][A-Za-z0-9_]*[.|:])*[A-Za-z][A-Za-z0-9_]*\$")
            val buffer = StringBuilder()
            val cmdlinePath = String.format("/proc/%d/cmdline", pid)
            reader = BufferedReader(FileReader(cmdlinePath))
            line = reader.readLine()
            var prefix = ""
            // Lines after the first are joined back with "\n", which the pattern rejects, so a
            // multi-line cmdline yields null.
            while (line != null) {
                buffer.append(prefix).append(line)
                line = reader.readLine()
                prefix = "\n"
            }

            // The trim drops every leading and trailing char up to space, including the NUL that
            // ends a cmdline. NULs between arguments stay, so "app\0-x" fails the match.
            var text = buffer.toString().trim { it <= ' ' }
            // Process names may carry a ':' suffix (e.g. 'pkg:push'); keep only the package part
            if (text.contains(":")) {
                text = text.split(":")[0]
            }
            val matcher = pkgNamePattern.matcher(text)
            if (!matcher.matches()) {
                return null
            }
            return text
        } finally {
            // The reader is still null if FileReader threw, for instance when the process exited,
            // and the exception then propagates to scanProcFs.
            CloseUtils.closeQuietly(reader)
        }
    }

}
