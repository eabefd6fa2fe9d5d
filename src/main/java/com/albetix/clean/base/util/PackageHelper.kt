/*
 * Wraps the PackageManager of CleanBooster.context to look up installed apps and APK archives:
 * application info, labels, icons, an install check and a list of user-installed packages. The
 * manager is fetched again on each access. Several methods lock on the class object rather than on
 * an instance, so instances from create share those locks. Lookup failures are caught and turned
 * into null, false, an empty string or the package name instead of being thrown.
 */
package com.albetix.clean.base.util

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig

class PackageHelper {

    val packageManager: PackageManager
        get() {
            var packageManager: PackageManager
            synchronized(PackageHelper::class) {
                packageManager = CleanBooster.context.packageManager
            }
            return packageManager
        }

    fun getApplicationInfo(packageName: String): ApplicationInfo? {
        var appInfo: ApplicationInfo? = null
        synchronized(PackageHelper::class) {
            val packageManager = packageManager
            try {
                // For a name that isn't installed, this call throws, and the catch turns that into
                // null. The getApkInfo fallback treats the same string as an archive path and runs
                // only if the call returns null without throwing.
                appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

                if (appInfo == null) {
                    appInfo = getApkInfo(packageName)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                appInfo = null
            }

        }
        return appInfo
    }

    fun getPackageNameFromApk(apkPath: String): String? {
        val info = getApkInfo(apkPath)
        return if (info == null) null else info.packageName

    }

    fun getApkInfo(apkPath: String): ApplicationInfo? {
        var appInfo: ApplicationInfo? = null
        try {
            // Parses the archive file without installing it; any failure, including a missing
            // file, is swallowed and gives null.
            val packageInfo = packageManager.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES)
            if (packageInfo != null) {
                appInfo = packageInfo.applicationInfo
            }
            if (appInfo != null) {
                // Pointing both source paths at the archive lets later icon and label loads
                // through PackageManager read resources from that file.
                appInfo.sourceDir = apkPath
                appInfo.publicSourceDir = apkPath
            }
        } catch (e: Exception) {
        }

        return appInfo
    }

    fun isPackageInstalled(pkgName: String): Boolean {
        var isInstalled = false
        synchronized(PackageHelper::class) {
            val packageManager = packageManager
            try {
                // The returned info is unused. An absent package throws NameNotFoundException,
                // which is caught as false.
                packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
                isInstalled = true
            } catch (e: Exception) {
                isInstalled = false
            }

        }
        return isInstalled
    }

    fun getAppLabelByPackage(packageName: String): String {
        try {
            val appInfo = packageManager.getApplicationInfo(packageName, 0)
            return getAppLabel(appInfo)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Falls back to the package name only when the lookup throws; getAppLabel itself may still
        // return an empty string.
        return packageName
    }

    fun getAppLabel(info: ApplicationInfo): String {
        val pm = packageManager
        val label = pm.getApplicationLabel(info)
        // A non-empty label is returned trimmed of whitespace and control characters. Otherwise
        // the launcher activity's label is tried, and "" is returned if there is no launch intent
        // or any step throws.
        if (label != null && label.length != 0) {
            return label.toString().trim { it <= ' ' }
        }

        try {
            val launch = pm.getLaunchIntentForPackage(info.packageName)!!
            val activityInfo = pm.getActivityInfo(launch.component!!, PackageManager.GET_META_DATA)
            return activityInfo.loadLabel(pm).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    fun getUserPackageNames(): ArrayList<String> {
        val packageNames = ArrayList<String>()
        val packageManager = packageManager
        try {
            val packageInfos = packageManager.getInstalledPackages(0)
            for (i in packageInfos.indices) {
                val packageInfo = packageInfos[i]
                val packageName = packageInfo.packageName
                // Skips this app's own package and any app with FLAG_SYSTEM set in its flags.
                // Other apps are kept only if loadIcon returns a drawable.
                if (packageName == CleanConfig.getPackageName()) {
                    continue
                }
                if ((packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    continue
                }
                val icon = packageInfo.applicationInfo!!.loadIcon(packageManager)
                if (icon != null) {
                    packageNames.add(packageName)
                }
            }
        } catch (e: Exception) {
            // An exception stops the scan, and the names gathered so far are returned.
            e.printStackTrace()
        }

        return packageNames
    }

    fun getLauncherActivities(packageManager: PackageManager): List<ResolveInfo> {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Matches MAIN/LAUNCHER activities across all installed apps through the manager passed
        // in, not this helper's own.
        return packageManager.queryIntentActivities(intent, 0)
    }

    fun getAppIconByPackage(packageName: String): Bitmap? {
        var icon: Bitmap? = null
        synchronized(PackageHelper::class.java) {
            val appInfo = getApplicationInfo(packageName)
            // A null from getApplicationInfo, whether not found or failed, gives a null icon.
            icon = if (appInfo != null) loadAppIcon(packageManager, appInfo) else null
        }

        return icon
    }

    fun loadAppIcon(manager: PackageManager?, appInfo: ApplicationInfo?): Bitmap? {
        var icon: Bitmap?
        if (appInfo == null) {
            icon = null
        } else {
            // A null manager falls back to this helper's own. A null appInfo or any exception
            // while loading yields null.
            val pm = manager ?: packageManager
            try {
                val drawable = pm.getApplicationIcon(appInfo)
                // A BitmapDrawable gives its own bitmap; adaptive, vector and other icons are
                // drawn into one.
                icon = IconLoader.toBitmap(drawable)
            } catch (e: Exception) {
                e.printStackTrace()
                icon = null
            }

        }

        return icon
    }

    companion object {

        fun create(): PackageHelper {
            // Each call makes a new instance; the class keeps no fields of its own, since
            // packageManager is read through its getter.
            return PackageHelper()
        }
    }
}
