package com.albetix.clean.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import b.Lazy;
import b.LazyKt;
import b.e.b.Intrinsics;
import b.e.b.PropertyReference1Impl;
import b.e.b.Reflection;
import b.g.KProperty;

import com.space.clean.R;

import java.io.File;

/**
 * Shared keys, type tags, request codes and paths, assigned once at class load and exposed only
 * through getters.
 */
public final class CleanConfig {
    static final KProperty[] propertyDelegates;
    public static final CleanConfig INSTANCE;
    // Package name of the application, resolved on first use.
    private static final Lazy packageNameLazy;
    private static String sizeKey = "key_size";
    private static String typeKey = "key_type";
    private static final String notificationCountKey = "key_notification_count";
    /**
     * Request codes 100 to 104 must stay distinct from each other and from any other code the
     * receiving activity handles, such as 0 for the storage permission.
     */
    private static int requestCodeFirst;
    private static int requestCodeSecond;
    private static int requestCodeThird;
    private static int requestCodeFourth;
    private static int requestCodeFifth;
    private static String cleanType;
    private static String boosterType;
    private static String cpuType;
    private static String hibernateType;
    private static final String accessibilityType = "type_accessibility";
    private static String notificationCleanType;
    private static String gamePkgKey;
    private static String overviewType;
    private static String statusType;
    private static String deviceTypeKey;
    /**
     * Holds the same string as deviceTypeKey, so both getters address one and the same extra.
     */
    private static String deviceTypeKeyAlt;
    private static String privacyKey;
    private static String serviceKey;
    private static String typeFromKey;
    private static String gameTypeFrom;
    private static String batteryTypeFrom;
    private static String statusNotificationAction;
    private static String notificationAction;
    /**
     * Built at class load, so the first use of CleanConfig reads the external storage directory
     * even if this path is never needed.
     */
    private static final String backupPath;
    private static String appType;
    private static String apkType;
    private static String appManagerTypeKey;
    private static String apkListKey;
    private static String bigFileListKey;
    private static String similarPhotoKey;
    private static String screenshotKey;
    private static String photoItemKey;
    private static String photoTypeKey;
    private static String shortcutAction;

    static {
        propertyDelegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.a(CleanConfig.class), "pkgName", "getPkgName()Ljava/lang/String;"))};
        INSTANCE = new CleanConfig();
        // Deferred so that loading this class does not touch the application context; only
        // getPackageName does.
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
        deviceTypeKeyAlt = "key_device_type";
        privacyKey = "key_privacy";
        serviceKey = "key_SERVICE";
        typeFromKey = "key_type_from";
        gameTypeFrom = "type_from_game";
        batteryTypeFrom = "type_from_battery";
        statusNotificationAction = "com.action.from_status_notification";
        notificationAction = "com.action.from_norification";
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        Intrinsics.a(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
        // External storage directory with "/AppBackup" appended.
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

    public final String getSizeKey() {
        return sizeKey;
    }

    public final String getTypeKey() {
        return typeKey;
    }

    public final int getRequestCodeFirst() {
        return requestCodeFirst;
    }

    public final int getRequestCodeSecond() {
        return requestCodeSecond;
    }

    public final int getRequestCodeThird() {
        return requestCodeThird;
    }

    public final int getRequestCodeFourth() {
        return requestCodeFourth;
    }

    public final int getRequestCodeFifth() {
        return requestCodeFifth;
    }

    public final String getCleanType() {
        return cleanType;
    }

    public final String getBoosterType() {
        return boosterType;
    }

    public final String getCpuType() {
        return cpuType;
    }

    public final String getHibernateType() {
        return hibernateType;
    }

    public final String getNotificationCleanType() {
        return notificationCleanType;
    }

    public final String getGamePkgKey() {
        return gamePkgKey;
    }

    public final String getOverviewType() {
        return overviewType;
    }

    public final String getStatusType() {
        return statusType;
    }

    public final String getDeviceTypeKey() {
        return deviceTypeKey;
    }

    public final String getDeviceTypeKeyAlt() {
        return deviceTypeKeyAlt;
    }

    public final String getPrivacyKey() {
        return privacyKey;
    }

    public final String getServiceKey() {
        return serviceKey;
    }

    public final String getTypeFromKey() {
        return typeFromKey;
    }

    public final String getGameTypeFrom() {
        return gameTypeFrom;
    }

    public final String getBatteryTypeFrom() {
        return batteryTypeFrom;
    }

    public final String getStatusNotificationAction() {
        return statusNotificationAction;
    }

    public final String getNotificationAction() {
        return notificationAction;
    }

    public final String getBackupPath() {
        return backupPath;
    }

    public final String getAppType() {
        return appType;
    }

    public final String getApkType() {
        return apkType;
    }

    public final String getAppManagerTypeKey() {
        return appManagerTypeKey;
    }

    public final String getApkListKey() {
        return apkListKey;
    }

    public final String getBigFileListKey() {
        return bigFileListKey;
    }

    public final String getSimilarPhotoKey() {
        return similarPhotoKey;
    }

    public final String getScreenshotKey() {
        return screenshotKey;
    }

    public final String getPhotoItemKey() {
        return photoItemKey;
    }

    public final String getPhotoTypeKey() {
        return photoTypeKey;
    }

    public final String getShortcutAction() {
        return shortcutAction;
    }

    public final int getColor(Context context, int colorId) {
        Intrinsics.b(context, "context");
        // Below API 23 the older Resources call is used, which resolves the color without a theme.
        return Build.VERSION.SDK_INT >= 23 ? ContextCompat.c(context, colorId) : context.getResources().getColor(colorId);
    }

    /**
     * Fahrenheit is C*1.8+32, and the int cast truncates toward zero: 36.6 gives "97" with the
     * Fahrenheit symbol or "36" with the Celsius symbol; -0.5 gives "0".
     */
    public final String formatTemperature(boolean fahrenheit, double celsius) {
        return fahrenheit ? String.valueOf((int) ((celsius * 1.8d) + 32.0d)) + CleanBooster.companion.getContext().getString(R.string.fahrenheit_symbol) : String.valueOf((int) celsius) + CleanBooster.companion.getContext().getString(R.string.celsius_symbol);
    }

    /**
     * The first call needs CleanBooster's context to be available.
     */
    public final String getPackageName() {
        return (String) packageNameLazy.a();
    }
}
