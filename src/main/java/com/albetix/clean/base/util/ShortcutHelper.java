/*
 * Puts app shortcuts on the home screen and checks whether one exists. installLegacyShortcut sends
 * the old launcher install broadcast, while requestPinnedShortcut asks ShortcutManager on Android
 * O and later. isShortcutPresent queries the launcher's favorites table through a content URI
 * built by getLauncherAuthority. That method scans installed providers for a launcher settings
 * authority and falls back to fixed names; the URI is cached in cachedAuthority after the first
 * lookup. Both shortcut paths set CleanConfig's shortcut action on the launch intent and use the
 * application context from CleanBooster.
 */
package com.albetix.clean.base.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.ShortcutReceiver;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShortcutHelper {
    /**
     * These ids are public and not final, so any code can change them; the getters return the
     * current value.
     */
    public static String boosterShortcutId = "shortcut_booster";
    public static String coolerShortcutId = "shortcut_cooler";
    public static String batterySaverShortcutId = "battery_saver";
    public static final ShortcutHelper INSTANCE;


    public static String getBoosterShortcutId() {
        return boosterShortcutId;
    }

    public static String getCoolerShortcutId() {
        return coolerShortcutId;
    }

    public static String getBatterySaverShortcutId() {
        return batterySaverShortcutId;
    }


    /**
     * Changes the caller's intent in place: setFlags replaces any flags it held, and its action is
     * overwritten.
     */
    public static void installLegacyShortcut(String name, int resId, Intent intent) {
        Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second shortcut with the same name.
        installShortcutIntent.putExtra("duplicate", false);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(CleanBooster.instance(), resId);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(CleanConfig.INSTANCE.getShortcutAction());
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        CleanBooster.instance().sendBroadcast(installShortcutIntent);
    }

    /**
     * Does nothing below Android O, or when the launcher does not support pin requests.
     */
    public static void requestPinnedShortcut(String name, int resId, String shortcutId, String className) {
        Context context = CleanBooster.instance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();

            ShortcutInfo it;
            // The loop stops at the first pinned shortcut whose id equals shortcutId and that is
            // disabled, and then returns. Otherwise break scan falls through to the request. An
            // enabled pinned shortcut with the same id does not stop it, so a pinned, enabled
            // shortcut with id x still leads to a request for shortcutId x.
            scan: {
                Iterator<ShortcutInfo> iterator = pinnedShortcuts.iterator();

                do {
                    if (!iterator.hasNext()) {
                        break scan;
                    }

                    it = iterator.next();
                } while(!Intrinsics.areEqual(it.getId(), shortcutId) || it.isEnabled());

                // A disabled pinned shortcut with this id means no new pin is requested.
                return;
            }

            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The explicit component opens className inside this package.
                shortcutIntent.setComponent(new ComponentName(context.getPackageName(), className));
                shortcutIntent.setAction(CleanConfig.INSTANCE.getShortcutAction());
                ShortcutInfo shortcutInfo = (new ShortcutInfo.Builder(context, shortcutId)).setIcon(Icon.createWithResource(context, resId)).setShortLabel(name).setIntent(shortcutIntent).build();
                Intent intent = new Intent(context, ShortcutReceiver.class);
                intent.setAction("action_shortcut_create");
                // The system sends this broadcast to ShortcutReceiver when the pin succeeds.
                // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.getIntentSender());
                return;
            }
        }

    }

    public static boolean isShortcutPresent(Context context, String name) {
        // The URI is looked up on the first call and reused afterward, even for a different
        // context. Because the field is public, other code can clear or replace it.
        if (TextUtils.isEmpty(cachedAuthority)) {
            cachedAuthority = getLauncherAuthority(context);
        }

        ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(cachedAuthority)) {
            return false;
        } else {
            boolean isPresent = false;
            Cursor c = null;

            try {
                String[] projection = new String[]{"title", "iconResource"};
                String selection = "title=?";
                // Matches favorites rows whose title equals name; one or more rows means the
                // shortcut is present.
                c = resolver.query(Uri.parse(cachedAuthority), projection, selection, new String[]{name}, null);
                isPresent = c != null && c.getCount() > 0;
            } catch (Exception e) {
                // A failed query counts as not present.
            } finally {
                // Closed in finally, so the cursor is released even when the query or count fails.
                if (c != null && !c.isClosed()) {
                    c.close();
                }

            }

            return isPresent;
        }
    }


    public static String getLauncherAuthority(Context context) {
        String settingsAuthority = getLauncherSettingsAuthority(context);
        if (TextUtils.isEmpty(settingsAuthority) || Intrinsics.areEqual(settingsAuthority.trim(), "")) {
            settingsAuthority = findLauncherAuthority(context, getDefaultLauncherPackage(context) + ".permission.READ_SETTINGS");
        }

        if (TextUtils.isEmpty(settingsAuthority)) {
            // Below FROYO this uses com.android.launcher.settings, below KITKAT the launcher2
            // name, otherwise the launcher3 name.
            settingsAuthority = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "com.android.launcher.settings" : (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "com.android.launcher2.settings" : "com.android.launcher3.settings");
        }

        return "content://" + settingsAuthority + "/favorites?notify=true";
    }

    /**
     * Resolves the activity for a HOME intent. A null result, or the package "android", gives "".
     */
    public static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        String pk = "";
        if (res == null || res.activityInfo == null) {
            pk = "";
        } else if (!Intrinsics.areEqual(res.activityInfo.packageName, "android")) {
            pk = res.activityInfo.packageName;
        }

        return pk;
    }


    public static String getLauncherSettingsAuthority(Context context) {
        String permission = "com.android.launcher.permission.READ_SETTINGS";
        return findLauncherAuthority(context, permission);
    }

    /**
     * Walks every installed package's providers in the order the package manager lists them. It
     * returns the first authority whose read or write permission equals permission and that
     * contains ".launcher.settings", matched case-sensitively. An empty permission, no match or
     * any exception gives "".
     */
    public static String findLauncherAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        } else {
            String launcherAuthority;
            try {
                List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
                if (packageInfos == null) {
                    return "";
                }

                for (PackageInfo packageInfo : packageInfos) {
                    ProviderInfo[] providers = packageInfo.providers;
                    if (providers != null) {
                        int i = 0;

                        String authority;
                        for(int count = providers.length; i < count; ++i) {
                            ProviderInfo provider = providers[i];
                            if (Intrinsics.areEqual(permission, provider.readPermission) || Intrinsics.areEqual(permission, provider.writePermission)) {
                                if (!TextUtils.isEmpty(provider.authority)) {
                                    authority = provider.authority;
                                    String launcherSettings = ".launcher.settings";
                                    if (StringsKt.contains(authority, launcherSettings, false)) {
                                        launcherAuthority = provider.authority;
                                        return launcherAuthority;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            launcherAuthority = "";
            return launcherAuthority;
        }
    }


    private ShortcutHelper() {
    }

    static {

        INSTANCE = new ShortcutHelper();
    }
    /**
     * Holds the full favorites content URI, not just the authority; it is null until
     * isShortcutPresent first fills it.
     */
    public static String cachedAuthority;
}
