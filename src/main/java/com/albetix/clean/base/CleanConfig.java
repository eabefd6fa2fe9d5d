/*
 * Holds app-wide key strings, type tags, request codes, action strings and a backup folder path,
 * plus helpers for colors, temperature text and the package name. Everything is static and is set
 * when the class first loads. Most fields are public and not final, so any code can reassign them,
 * and each getter returns whatever value is current at the time of the call.
 */
package com.albetix.clean.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.space.clean.R;

import java.io.File;

public final class CleanConfig {
    /**
     * Kotlin reflection reference for a property named pkgName, created first in the static block.
     */
    static final KProperty[] propertyDelegates;
    public static final CleanConfig INSTANCE;
    // Package name of the application, resolved on first use.
    private static final Lazy packageNameLazy;
    public static String sizeKey = "key_size";
    public static String typeKey = "key_type";
    /**
     * This is a compile-time constant, so its value is copied into the callers' class files, and
     * changing it means recompiling those callers. The non-final keys do not have this property.
     */
    public static final String notificationCountKey = "key_notification_count";
    /**
     * These are set to 100 through 104 in the static block. Because they are not final, they can
     * be reassigned at run time.
     */
    public static int requestCodeFirst;
    public static int requestCodeSecond;
    public static int requestCodeThird;
    public static int requestCodeFourth;
    public static int requestCodeFifth;
    public static String cleanType;
    public static String boosterType;
    public static String cpuType;
    public static String hibernateType;
    /**
     * Also a compile-time constant, inlined into callers like notificationCountKey.
     */
    public static final String accessibilityType = "type_accessibility";
    public static String notificationCleanType;
    public static String gamePkgKey;
    public static String overviewType;
    public static String statusType;
    public static String deviceTypeKey;
    public static String deviceTypeKeyAlt;
    public static String privacyKey;
    public static String serviceKey;
    public static String typeFromKey;
    public static String gameTypeFrom;
    public static String batteryTypeFrom;
    public static String statusNotificationAction;
    public static String notificationAction;
    /**
     * Final but not a constant. It is computed once at class load from the external storage
     * directory, so a root of /storage/emulated/0 would give /storage/emulated/0/AppBackup.
     */
    public static final String backupPath;
    public static String appType;
    public static String apkType;
    public static String appManagerTypeKey;
    public static String apkListKey;
    public static String bigFileListKey;
    public static String similarPhotoKey;
    public static String screenshotKey;
    public static String photoItemKey;
    public static String photoTypeKey;
    public static String shortcutAction;

    static {
        propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CleanConfig.class), "pkgName", "getPkgName()Ljava/lang/String;"))};
        INSTANCE = new CleanConfig();
        // kotlin.lazy defaults to synchronized mode, so PackageNameSupplier runs at most once,
        // even under concurrent first calls. It runs only on the first getPackageName call, so
        // CleanBooster's context must exist by then, not at class load.
        packageNameLazy = LazyKt.lazy(PackageNameSupplier.INSTANCE);
        requestCodeFirst = 100;
        requestCodeSecond = 101;
        requestCodeThird = 102;
        requestCodeFourth = 103;
        requestCodeFifth = 104;
        cleanType = "type_clean";
        boosterType = "type_booster";
        cpuType = "type_cpu";
        hibernateType = "type_hibernate";
        notificationCleanType = "type_notification_clean";
        gamePkgKey = "key_game_pkg";
        overviewType = "type_overview";
        statusType = "type_status";
        deviceTypeKey = "key_device_type";
        // Holds the same string as deviceTypeKey, so values stored under either name share one key
        // and overwrite each other.
        deviceTypeKeyAlt = "key_device_type";
        privacyKey = "key_privacy";
        serviceKey = "key_SERVICE";
        typeFromKey = "key_type_from";
        gameTypeFrom = "type_from_game";
        batteryTypeFrom = "type_from_battery";
        statusNotificationAction = "com.action.from_status_notification";
        notificationAction = "com.action.from_norification";
        // This runs during class initialization, so the first access to any CleanConfig member,
        // even an unrelated key, queries external storage.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        Intrinsics.checkExpressionValueIsNotNull(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
        backupPath = externalStorageDirectory.getAbsolutePath() + "/AppBackup";
        appType = "type_app";
        apkType = "type_apk";
        appManagerTypeKey = "app_manager_type";
        apkListKey = "key_apk_list";
        bigFileListKey = "key_big_file_list";
        similarPhotoKey = "key_photo_similar";
        screenshotKey = "key_photo_screenshot";
        photoItemKey = "key_photo_item";
        photoTypeKey = "key_photo_type";
        shortcutAction = "com.action.from_shortcut";
    }

    private CleanConfig() {
    }

    public static String getSizeKey() {
        return sizeKey;
    }

    public static String getTypeKey() {
        return typeKey;
    }

    public static int getRequestCodeFirst() {
        return requestCodeFirst;
    }

    public static int getRequestCodeSecond() {
        return requestCodeSecond;
    }

    public static int getRequestCodeThird() {
        return requestCodeThird;
    }

    public static int getRequestCodeFourth() {
        return requestCodeFourth;
    }

    public static int getRequestCodeFifth() {
        return requestCodeFifth;
    }

    public static String getCleanType() {
        return cleanType;
    }

    public static String getBoosterType() {
        return boosterType;
    }

    public static String getCpuType() {
        return cpuType;
    }

    public static String getHibernateType() {
        return hibernateType;
    }

    public static String getNotificationCleanType() {
        return notificationCleanType;
    }

    public static String getGamePkgKey() {
        return gamePkgKey;
    }

    public static String getOverviewType() {
        return overviewType;
    }

    public static String getStatusType() {
        return statusType;
    }

    public static String getDeviceTypeKey() {
        return deviceTypeKey;
    }

    public static String getDeviceTypeKeyAlt() {
        return deviceTypeKeyAlt;
    }

    public static String getPrivacyKey() {
        return privacyKey;
    }

    public static String getServiceKey() {
        return serviceKey;
    }

    public static String getTypeFromKey() {
        return typeFromKey;
    }

    public static String getGameTypeFrom() {
        return gameTypeFrom;
    }

    public static String getBatteryTypeFrom() {
        return batteryTypeFrom;
    }

    public static String getStatusNotificationAction() {
        return statusNotificationAction;
    }

    public static String getNotificationAction() {
        return notificationAction;
    }

    public static String getBackupPath() {
        return backupPath;
    }

    public static String getAppType() {
        return appType;
    }

    public static String getApkType() {
        return apkType;
    }

    public static String getAppManagerTypeKey() {
        return appManagerTypeKey;
    }

    public static String getApkListKey() {
        return apkListKey;
    }

    public static String getBigFileListKey() {
        return bigFileListKey;
    }

    public static String getSimilarPhotoKey() {
        return similarPhotoKey;
    }

    public static String getScreenshotKey() {
        return screenshotKey;
    }

    public static String getPhotoItemKey() {
        return photoItemKey;
    }

    public static String getPhotoTypeKey() {
        return photoTypeKey;
    }

    public static String getShortcutAction() {
        return shortcutAction;
    }

    public static int getColor(Context context, int colorId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // From API 23, ContextCompat resolves the color through the context, including its theme.
        // Older versions fall back to Resources.getColor, which takes no theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(context, colorId) : context.getResources().getColor(colorId);
    }

    public static String formatTemperature(boolean fahrenheit, double celsius) {
        // The value is truncated toward zero, not rounded. For example, 25.0 gives 25 * 1.8 + 32 =
        // 77.0, shown as "77" plus the Fahrenheit symbol, while 36.6 in Celsius mode shows "36"
        // and -0.5 shows "0". CleanBooster's context must be available for the symbol strings.
        return fahrenheit ? String.valueOf((int) ((celsius * 1.8d) + 32.0d)) + CleanBooster.getContext().getString(R.string.fahrenheit_symbol) : String.valueOf((int) celsius) + CleanBooster.getContext().getString(R.string.celsius_symbol);
    }

    public static String getPackageName() {
        // The first call forces the lazy, and later calls return the cached string.
        return (String) packageNameLazy.getValue();
    }
}
