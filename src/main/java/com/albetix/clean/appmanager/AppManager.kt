/*
 * Lists apps for a cleaning tool in two ways, each on a background thread. One way reports the
 * installed non-system apps with their storage sizes. The other finds APK files on storage volumes
 * and sorts them into installed and not installed. loadInstalledApps walks the package manager's
 * packages, asks the hidden size API about each one and waits briefly for its reply, reporting
 * through AppOperationView. scanApkFiles fills apkPathList with a depth-limited directory walk,
 * parses each archive and compares its version code with the installed package, reporting through
 * AppListView. Both workers lock the singleton instance, so one scan's worker finishes before the
 * next worker's body runs.
 */
package com.albetix.clean.appmanager

import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.matrix.framework.util.delay
import com.albetix.clean.appmanager.callback.AppListView
import com.albetix.clean.appmanager.callback.AppOperationView
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.util.FileUtils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class AppManager {

    /**
     * One installed app or APK file. isChecked is the only mutable field, and it starts false
     * here. isInPackageDir is set only by the APK scan, and only when the file sits directly in
     * the backup path.
     */
    class AppInfo(
        val packageName: String,
        val label: String,
        val icon: Drawable,
        val versionName: String,
        val versionCode: Int,
        val lastModified: Long,
        val size: Long,
        var isChecked: Boolean,
        val path: String,
        val isInPackageDir: Boolean = false
    )

    /**
     * A list of AppInfo tagged with type 1 for installed or type 2 for not installed, as returned
     * by the companion getters.
     */
    class AppGroup(val type: Int, var isSelected: Boolean, val list: ArrayList<AppInfo>) {
        companion object {
            private var installedType = 1
            private var notInstalledType = 2
            fun getInstalledType(): Int = installedType
            fun getNotInstalledType(): Int = notInstalledType
        }
    }

    /**
     * Replaced with a new list at the start of each APK scan and filled by
     * collectApkFilesRecursive. While it is null, ?.apply in the walk adds nothing.
     */
    private var apkPathList:ArrayList<String>? = null

    /**
     * onRefresh runs on the caller's thread before the worker starts. onAppListUpdated and
     * onAppsLoaded both receive the same growing ArrayList, not copies.
     */
    fun loadInstalledApps(callback: AppOperationView){
        callback.onRefresh()
        Thread{
            synchronized(this) {
                val pm = CleanBooster.context.getPackageManager()
                val packs = pm.getInstalledPackages(0)
                val appInfoList = ArrayList<AppInfo>()
                for (pack in packs) {
                    var pending = AtomicBoolean(true)
                    val packageName = pack.packageName
                    // Skips this app's own package, packages with the FLAG_SYSTEM bit set, and
                    // packages whose icon loads as null.
                    if (packageName == CleanConfig.getPackageName() || pack.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0 || pack.applicationInfo.loadIcon(pm) == null) {
                        continue
                    }
                    val applicationInfo = pack.applicationInfo
                    val applicationName = applicationInfo.loadLabel(pm).toString()
                    val icon = applicationInfo.loadIcon(pm)
                    val versionName = pack.versionName
                    val versionCode = pack.versionCode
                    val lastModified = pack.firstInstallTime
                    val path = applicationInfo.sourceDir
                    // Entries with an empty package name, label or version name, or with a
                    // first-install time of zero or less, are dropped before any size query.
                    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(applicationName) || icon == null || TextUtils.isEmpty(versionName) || lastModified <= 0) {
                        continue
                    }
                    callback.onAppScanning(applicationName)
                    var appSize = 0L
                    try {
                        // getPackageSizeInfo is a hidden API, so it is called by reflection
                        val packageManagerClass = PackageManager::class.java
                        val method = packageManagerClass.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)
                        method.invoke(pm, packageName, object : IPackageStatsObserver.Stub() {
                            override fun onGetStatsCompleted(packageStats: PackageStats?, succeeded: Boolean) {
                                // A result that comes after the wait below gave up is dropped, so
                                // the list only changes while the worker waits for this package.
                                synchronized(pending) {
                                    if (!pending.get()) return
                                    packageStats?.let {
                                        // Adds the three sizes, for example 1000 cache + 2000 data
                                        // + 5000 code = 8000 bytes. Apps that total zero are never
                                        // added to the list.
                                        appSize = it.cacheSize + it.dataSize + it.codeSize
                                        if(appSize!=0L) {
                                            val appInfo = AppInfo(packageName, applicationName, icon, versionName, versionCode, lastModified, appSize, false, path)
                                            appInfoList.add(appInfo)
                                            callback.onAppListUpdated(appInfoList)
                                        }
                                    }
                                    pending.set(false)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // A failed reflective call clears pending, so the wait loop below ends at
                        // once and the app is left out.
                        pending.set(false)
                    }
                    // wait for the stats callback, at most 500 short sleeps
                    var wait = 0
                    // Pending starts true and is cleared by the stats callback or by a failed
                    // reflective call, so a missing callback costs the full wait before moving on.
                    while(pending.get()&&wait++<500)delay(1)
                    // Gives up on a result still pending, once a callback under way has finished.
                    synchronized(pending) { pending.set(false) }
                }
                // Holds only the apps whose stats arrived before their wait ran out, in the order
                // getInstalledPackages returned them.
                callback.onAppsLoaded(appInfoList)
            }
        }.start()
    }

    /**
     * Depth limit for collectApkFilesRecursive, set by each call to scanApkFiles.
     */
    private var maxDepth = 0
    /**
     * maxDepth is set and hideList is called on the caller's thread, before the worker thread
     * takes the lock.
     */
    fun scanApkFiles(callback: AppListView, maxDepth: Int){
        this.maxDepth = maxDepth
        callback.hideList()
        Thread {
            synchronized(this){
                val pm = CleanBooster.context.packageManager
                apkPathList = ArrayList()
                val appsList = ArrayList<AppGroup>()
                // If this returns null, no volume is walked and both groups are shown empty.
                val volumes = FileUtils.getVolumePaths(CleanBooster.instance())
                volumes?.forEach {
                    collectApkFilesRecursive(it, 0)
                }
                val installedApps = ArrayList<AppInfo>()
                val notInstalledApps = ArrayList<AppInfo>()
                apkPathList!!.forEach { apkPath:String->
                    val file = File(apkPath)
                    // Paths that vanished or became directories after the walk are skipped.
                    if(file!=null&&file.exists()&&!file.isDirectory){
                        // A null result means the archive could not be parsed, and that file is
                        // left out of both groups.
                        val packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
                        packageInfo?.let {
                            val appInfo = packageInfo.applicationInfo
                            appInfo?.let {
                                // Pointing both source paths at the archive lets loadLabel and
                                // loadIcon read resources from the APK file itself.
                                appInfo.sourceDir = apkPath
                                appInfo.publicSourceDir = apkPath
                                val applicationName = appInfo.loadLabel(pm).toString()
                                var packageName = packageInfo.packageName
                                val appIcon = appInfo.loadIcon(pm)
                                val versionName = packageInfo.versionName
                                val versionCode = packageInfo.versionCode
                                val appSize = FileUtils.getSize(file)
                                val lastModified = file.lastModified()
                                val inPackageDir = CleanConfig.getBackupPath().contentEquals(file.parentFile.absolutePath)
                                val apkInfo = AppInfo(packageName, applicationName, appIcon, versionName, versionCode, lastModified, appSize, false, apkPath, inPackageDir)
                                var installedInfo: PackageInfo? = null
                                // getPackageInfo throws when the package is not installed. The
                                // exception is swallowed, so installedInfo stays null.
                                try{ installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) }catch (e:Exception){}
                                // Counts as installed only when the version codes are equal. An
                                // APK with versionCode 12 beside an installed 11 goes to the
                                // not-installed group.
                                if(installedInfo!=null&&installedInfo.versionCode==versionCode){
                                    installedApps.add(apkInfo)
                                }else{
                                    notInstalledApps.add(apkInfo)
                                }
                            }
                        }
                    }
                }
                // The installed group is always first and the not-installed group second, even
                // when either list is empty.
                appsList.add(AppGroup(AppGroup.getInstalledType(), false, installedApps))
                appsList.add(AppGroup(AppGroup.getNotInstalledType(), false, notInstalledApps))
                callback.showApps(appsList)
            }
        }.start()
    }

    /**
     * Each volume root is called with depth 0, and a subdirectory is entered only while depth + 1
     * < maxDepth. With maxDepth 2, the walk finds APKs in the root and in its direct
     * subdirectories but enters no deeper folders. With maxDepth 1 or less, it checks only the
     * root's own files.
     */
    private fun collectApkFilesRecursive(path:String, depth:Int) {
        val newDepth = depth + 1
        val file = File(path)
        // A missing path or a plain file adds nothing.
        if(file==null||!file.exists()||!file.isDirectory){
            return
        }
        val files = file.list()
        // list() returns null when the directory can't be read, and that directory is then
        // skipped.
        if(files!=null){
            files.forEach{ fileName: String ->
                val fullPath = path+ File.separator+fileName
                file.let {
                    val child = File(fullPath)
                    if(child.exists()){
                        if(child.isFile){
                            // Each match is stored as an absolute path, and duplicates are not
                            // filtered.
                            if(FileUtils.isApk(child)){
                                apkPathList?.apply {
                                    this.add(child.absolutePath)
                                }
                            }
                        }else if(child.isDirectory&&newDepth<maxDepth){
                            collectApkFilesRecursive(child.absolutePath, newDepth)
                        }
                    }
                }
            }
        }
    }

    /**
     * An eager singleton. Both scan workers lock on this one instance, so their bodies run one at
     * a time.
     */
    companion object {
        private val INSTANCE = AppManager()
        fun getInstance():AppManager = INSTANCE
    }
}
