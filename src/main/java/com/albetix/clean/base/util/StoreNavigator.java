package com.albetix.clean.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.albetix.clean.base.CleanBooster;

public final class StoreNavigator {
    public static void openStore(String pkgName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        intent.setData(uri);
        if (isPlayStoreInstalled()) {
            intent.setPackage("com.android.vending");
        }

        try {
            CleanBooster app = CleanBooster.instance();
            Context mContext = app;
            mContext.startActivity(intent);
        } catch (Exception e) {
            StoreNavigator store = StoreNavigator.INSTANCE;
            store.openUrl("https://play.google.com/store/apps/details?id=" + pkgName);
        }

    }

    private static boolean isPlayStoreInstalled() {
        try {
            CleanBooster app = CleanBooster.instance();
            Context mContext = app;
            // Throws when the package is absent, which makes this return false.
            mContext.getPackageManager().getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when starting the activity throws, for example when nothing handles the URL.
     */
    public static boolean openUrl(String url) {
        boolean opened;
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            // setData returns the same Intent, so the flags set on viewIntent below also apply
            // here.
            Intent intent = viewIntent.setData(uri);
            viewIntent.setFlags(268435456);
            CleanBooster app = CleanBooster.instance();
            Context mContext = app;
            mContext.startActivity(intent);
            opened = true;
        } catch (Exception e) {
            opened = false;
        }

        return opened;
    }

    private StoreNavigator() {}

    public static final StoreNavigator INSTANCE = new StoreNavigator();
}
