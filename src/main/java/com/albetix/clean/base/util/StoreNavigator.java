/*
 * Opens an app's store listing or any URL from the application context, which is why each intent
 * carries FLAG_ACTIVITY_NEW_TASK. openStore first tries a market: link, pinned to the Play Store
 * app when it is installed. If no activity can open that link, it falls back to the web listing
 * through openUrl.
 */
package com.albetix.clean.base.util;

import android.content.Intent;
import android.net.Uri;

import com.albetix.clean.base.CleanBooster;

public final class StoreNavigator {
    public static void openStore(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        intent.setData(uri);
        // Without the Play Store, the market URI is left for any app that handles it.
        if (isPlayStoreInstalled()) {
            intent.setPackage("com.android.vending");
        }

        try {
            CleanBooster.instance().startActivity(intent);
        } catch (Exception e) {
            // Reached when startActivity throws, for example when no app handles market URIs.
            // openUrl's result is ignored, so a failure there goes unreported.
            openUrl("https://play.google.com/store/apps/details?id=" + pkgName);
        }

    }

    private static boolean isPlayStoreInstalled() {
        try {
            // Throws NameNotFoundException when the package is absent, which yields false.
            CleanBooster.instance().getPackageManager().getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false instead of throwing when no activity can open the URL or startActivity fails.
     */
    public static boolean openUrl(String url) {
        boolean opened;
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            Intent intent = viewIntent.setData(uri);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CleanBooster.instance().startActivity(intent);
            opened = true;
        } catch (Exception e) {
            opened = false;
        }

        return opened;
    }

    private StoreNavigator() {}

    public static final StoreNavigator INSTANCE = new StoreNavigator();
}
