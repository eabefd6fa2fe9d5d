package com.albetix.clean.appmanager.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;

import java.io.File;

/**
 * Builds and starts system intents for uninstalling, installing and opening app settings.
 */
public final class AppIntentHelper {
    public static final Factory factory = new Factory(null);

    public final void uninstallApp(String str) {
        Intrinsics.checkParameterIsNotNull(str, "pkgName");
        Uri parse = Uri.fromParts("package", str, null);
        Intent intent = new Intent("android.intent.action.DELETE", parse);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, required when starting an activity from a context
        // that need not be an activity.
        intent.addFlags(268435456);
        CleanBooster.getContext().startActivity(intent);
    }

    public final void installApk(String str) {
        Uri uriForFile;
        Intrinsics.checkParameterIsNotNull(str, "apkPath");
        File file = new File(str);
        // A missing file is skipped silently and no intent is started.
        if (file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // setFlags replaces all flags, so it must come before the addFlags call below or the
            // read grant would be lost.
            intent.setFlags(268435456);
            // From API 24 a file URI inside an intent throws, so a FileProvider content URI is
            // used with read permission granted (flag 1).
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(1);
                // The authority must match the provider declared for this package: package name
                // plus ".fileProvider".
                uriForFile = FileProvider.getUriForFile(CleanBooster.getContext(), CleanConfig.INSTANCE.getPackageName() + ".fileProvider", file);
                Intrinsics.checkExpressionValueIsNotNull((Object) uriForFile, "FileProvider.getUriForFi\u2026r.context, auth, apkFile)");
            } else {
                uriForFile = Uri.fromFile(file);
                Intrinsics.checkExpressionValueIsNotNull((Object) uriForFile, "Uri.fromFile(apkFile)");
            }
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            CleanBooster.getContext().startActivity(intent);
        }
    }

    /**
     * NEW_TASK is added so callers may pass a non-activity context.
     */
    public final void openAppSettings(Context context, String str) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(str, "pkgName");
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", str, null));
        intent.addFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * create returns a new instance on every call; no state is shared.
     */
    public static final class Factory {
        private Factory() {
        }

        public final AppIntentHelper create() {
            return new AppIntentHelper();
        }

        /**
         * Lets the static factory field be built with a null marker.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
