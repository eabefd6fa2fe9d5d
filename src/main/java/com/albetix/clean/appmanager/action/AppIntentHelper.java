/*
 * Builds and starts system intents that uninstall an app, install an APK file or open an app's
 * settings page. Uninstall and install start from CleanBooster's application context, while
 * settings uses the caller's context, and each of the three intents carries
 * FLAG_ACTIVITY_NEW_TASK. Instances hold no state, and Factory.create makes a new one on each
 * call.
 */
package com.albetix.clean.appmanager.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;

import java.io.File;

public final class AppIntentHelper {
    public static final Factory factory = new Factory(null);

    public final void uninstallApp(String pkgName) {
        Intrinsics.checkParameterIsNotNull(pkgName, "pkgName");
        // The package: scheme URI names the app to remove. The system uninstaller asks for
        // confirmation itself, so this method returns before the outcome is known.
        Uri uri = Uri.fromParts("package", pkgName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that need
        // not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CleanBooster.getContext().startActivity(intent);
    }

    public final void installApk(String apkPath) {
        Uri uriForFile;
        Intrinsics.checkParameterIsNotNull(apkPath, "apkPath");
        File file = new File(apkPath);
        // A missing file makes the method return silently.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces all flags, so it must come before addFlags below, or the read
            // grant would be erased.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24 a file URI inside an intent throws, so a FileProvider content URI is
            // used with read permission granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileProvider" and must match a declared
                // FileProvider whose paths cover the file; otherwise getUriForFile throws
                // IllegalArgumentException.
                uriForFile = FileProvider.getUriForFile(CleanBooster.getContext(), CleanConfig.INSTANCE.getPackageName() + ".fileProvider", file);
                Intrinsics.checkExpressionValueIsNotNull(uriForFile, "FileProvider.getUriForFi\u2026r.context, auth, apkFile)");
            } else {
                uriForFile = Uri.fromFile(file);
                Intrinsics.checkExpressionValueIsNotNull(uriForFile, "Uri.fromFile(apkFile)");
            }
            // The package-archive MIME type lets the system installer handle this view intent.
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            CleanBooster.getContext().startActivity(intent);
        }
    }

    public final void openAppSettings(Context context, String pkgName) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(pkgName, "pkgName");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", pkgName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class Factory {
        private Factory() {
        }

        public final AppIntentHelper create() {
            return new AppIntentHelper();
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
