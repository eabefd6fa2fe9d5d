/*
 * Checks and requests special Android access: usage stats, accessibility, overlay drawing, storage
 * and notification listening. Every check reads system state at call time and caches nothing. Some
 * checks use the passed context and others use CleanBooster.context. The request and open methods
 * only launch a settings screen and return at once, so the outcome has to be read again afterwards
 * through the matching check.
 */
package com.albetix.clean.base.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.text.TextUtils

import com.albetix.clean.base.CleanBooster

import java.lang.reflect.Field
import java.util.Locale

object PermissionUtils {
    /**
     * A plain action string for the notification-listener settings screen, which pairs with
     * isNotificationListenerEnabled.
     */
    val notificationSettingsAction: String
        get() = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

    /**
     * Below API 21 this is always false. Only MODE_ALLOWED counts, so MODE_DEFAULT also reports
     * false. checkOpNoThrow returns a mode instead of throwing on a denied op.
     */
    fun hasUsageStatsPermission(context: Context): Boolean {
        var hasPermission = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
            hasPermission = mode == AppOpsManager.MODE_ALLOWED
        }
        return hasPermission
    }

    fun isAccessibilityServiceEnabled(): Boolean {
        // If the ACCESSIBILITY_ENABLED setting is absent, the exception is printed, accEnabled
        // stays 0 and the result is false.
        var accEnabled = 0
        try {
            accEnabled = Settings.Secure.getInt(CleanBooster.context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        if (accEnabled == 1) {
            // The setting is a colon-separated list of component names, tested here by a
            // lower-cased substring search for this package name. Any entry containing it counts,
            // including another package whose name extends this one. A null setting gives false.
            val settingValue = Settings.Secure.getString(CleanBooster.context.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            val lowerCaseSetting = settingValue?.lowercase(Locale.getDefault())
            val packageCase = CleanBooster.context.packageName.lowercase(Locale.getDefault())
            return lowerCaseSetting?.contains(packageCase)?:false;

        }
        return false
    }

    fun canDrawOverlays(context: Context): Boolean {
        var result = false
        // On API 23 and up the platform check is used directly. Below that, any reflection failure
        // leaves result false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context)
        } else {
            // Before API 23, check the overlay app-op (24) through reflection
            try {
                val cls = Class.forName("android.content.Context")
                val manager = cls.getDeclaredField("APP_OPS_SERVICE")
                manager.isAccessible = true
                // APP_OPS_SERVICE is static, so the object passed to get() is ignored.
                val managerType = manager.get(cls) as? String
                if (managerType != null) {
                    val service = cls.getMethod("getSystemService", String::class.java)
                    val appOps = service.invoke(context, managerType)
                    val managerCls = Class.forName("android.app.AppOpsManager")
                    val fieldMode: Field = managerCls.getDeclaredField("MODE_ALLOWED")
                    fieldMode.isAccessible = true
                    val modeAllow = fieldMode.getInt(managerCls)
                    val method = managerCls.getMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                    val mode = method.invoke(appOps, 24, Binder.getCallingUid(), context.packageName)
                    // mode comes back boxed; Kotlin == on it calls equals, so a boxed value equal
                    // to modeAllow yields true.
                    result = (mode == modeAllow);
                }
            } catch (e: Exception) {

            }
        }
        return result
    }

    fun hasStoragePermission(activity: Activity): Boolean {
        // Only the runtime grant for READ_EXTERNAL_STORAGE is checked.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The exact manufacturer-name test takes precedence over the API level. On other devices below
     * API 23, intent stays null and nothing is started. NEW_TASK lets a non-Activity context start
     * the screen. The package extra is a fixed literal, not context.packageName.
     */
    fun requestOverlayPermission(context: Context) {
        var intent: Intent? = null
        if (Build.MANUFACTURER == "Meizu") {
            intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra("packageName", "com.space.clean")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        if (intent != null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            context?.startActivity(intent);
        }
    }

    /**
     * No NEW_TASK flag is added, so the context passed in is expected to be an Activity.
     */
    fun openAccessibilitySettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    /**
     * Splits the colon-separated setting, drops trailing empty pieces and unflattens each piece.
     * Malformed entries become null and are skipped. For "a.b/.S:c.d/.X", only package names equal
     * to "a.b" or "c.d" match, which is exact equality, unlike the substring test for
     * accessibility.
     */
    fun isNotificationListenerEnabled(context: Context): Boolean {
        val pkgName = context.packageName
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val componentNames = names.map { ComponentName.unflattenFromString(it) }
            return componentNames.any {
                it != null && TextUtils.equals(pkgName, it.packageName)
            }
        }
        return false
    }

}
