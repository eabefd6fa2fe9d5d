/*
 * Finds installed apps that can be offered as games and reports them to a GameScanListener.
 * scanGames calls onScanStarted on the calling thread, then walks the installed packages on a new
 * thread. It skips this app, system apps, apps with no launch intent, apps whose icon loads as
 * null and packages already stored in GameDbHelper. Each remaining package becomes a Game with its
 * label and icon, and onGamesFound and onScanFinished run on that background thread.
 */
package com.albetix.clean.gamebooster;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.util.PackageHelper;
import com.albetix.clean.gamebooster.callback.GameScanListener;
import com.albetix.clean.gamebooster.db.GameDbHelper;
import com.albetix.clean.gamebooster.model.Game;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class GameScanner {
    /**
     * Single shared factory; each create call returns a new GameScanner, which holds no state of
     * its own.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final GameScanner create() {
            return new GameScanner();
        }
    }

    public final PackageManager getPackageManager() {
        PackageManager packageManager;
        // The lookup holds a lock on the class's Kotlin class object, so concurrent callers fetch
        // the package manager one at a time.
        synchronized (Reflection.getOrCreateKotlinClass(GameScanner.class)) {
            packageManager = CleanBooster.getContext().getPackageManager();
        }
        return packageManager;
    }

    public final void scanGames(final GameScanListener listener) {
        listener.onScanStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PackageInfo> packageInfoList;
                int packageCount;
                ArrayList<Game> gameList = new ArrayList<Game>();
                PackageManager packageManager = GameScanner.this.getPackageManager();
                packageInfoList = packageManager.getInstalledPackages(0);
                packageCount = packageInfoList.size();
                for (int i = 0; i < packageCount; i++) {
                    PackageInfo packageInfo = packageInfoList.get(i);
                    String packageName = packageInfo.packageName;
                    // Compares against the configured package name of this app, so the app never
                    // lists itself.
                    if (Intrinsics.areEqual(packageName, CleanConfig.getPackageName())) {
                        continue;
                    }

                    // skip system apps
                    if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;
                    Intent launcher = CleanBooster.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launcher == null)
                        continue;
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                    if (drawable != null) {
                        if (!GameDbHelper.Companion.getInstance().containsGame(packageName)) {
                            String name = PackageHelper.Companion.create().getAppLabelByPackage(packageName);
                            gameList.add(new Game(packageName, name, drawable));
                            // The same list instance is passed on each call and keeps growing;
                            // after the third match it holds three games.
                            listener.onGamesFound(gameList);
                        }
                    }
                }

                // Called even when nothing matched, in which case the list is empty.
                listener.onScanFinished(gameList);
            }
        }).start();
    }
}
