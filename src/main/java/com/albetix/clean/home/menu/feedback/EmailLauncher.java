/*
 * Opens an email composer, through the system chooser, addressed to the app's feedback address.
 * The message body is a device and app report that buildReport assembles. Instances come from
 * Companion.create.
 */
package com.albetix.clean.home.menu.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.util.DataFormatter;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.base.util.LanguageUtils;

public final class EmailLauncher {

    public static final Companion Companion = new Companion();

    public final void sendFeedback(Context context) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The rfc822 MIME type limits the chooser to apps that handle mail messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)});
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildReport());

        // The chooser is shown each time, using the localized title string. The activity is
        // started from the caller's context.
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.select_mail_tips)));
    }

    /**
     * The report opens with two blank lines and a separator line, leaving space for the user's own
     * text above it. Each following line is "Label:  value", with two spaces because the label
     * ends in a space and a space is concatenated after it. Language and package data come from
     * CleanBooster's context, not the caller's.
     */
    private String buildReport() {
        final StringBuffer report = new StringBuffer();
        report.append("\n").append("\n").append("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014").append("\n");
        report.append("For fixing problem, please keep info below:").append("\n");
        report.append("Manufacturer: " + " " + DeviceInfo.INSTANCE.getManufacturer()).append("\n");
        report.append("CPU: " + " " + DeviceInfo.INSTANCE.getCpuCoreCount() + " cores "
                + DeviceInfo.INSTANCE.getCpuMaxFreq() + " MHZ").append("\n");
        report.append("RAM: " + " " + DataFormatter.INSTANCE
                .formatSize(DeviceInfo.INSTANCE.getTotalMemory())).append("\n");
        report.append("STORAGE: " + " " + DataFormatter.INSTANCE
                .formatSize(DeviceInfo.INSTANCE.getDataSpace(true))).append("\n");

        report.append("Model: " + " " + DeviceInfo.INSTANCE.getModel()).append("\n");
        report.append("Resolution: " + " " + DeviceInfo.INSTANCE.getScreenResolution())
                .append("\n");
        report.append("System Language: " + " " + LanguageUtils.INSTANCE.getDefaultLanguage())
                .append("\n");
        report.append("App Language: " + " " + LanguageUtils.INSTANCE
                .getAppLanguage(CleanBooster.getContext()))
                .append("\n");
        report.append("Android Version: " + " " + DeviceInfo.INSTANCE.getOsVersion()).append("\n");
        PackageInfo versionInfo;
        // Looks up the app's own package. A NameNotFoundException is rethrown unchecked, so
        // sendFeedback fails instead of sending a partial report.
        try {
            versionInfo = CleanBooster.getContext().getPackageManager().getPackageInfo(CleanBooster.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Produces a line such as "From <app name> 1.2(12) ", using the versionName and
        // versionCode.
        report.append("From " + CleanBooster.getContext().getString(R.string.app_name)
                + " " + versionInfo.versionName + "("
                + versionInfo.versionCode + ") ").append("\n");

        return report.toString();
    }

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class Companion {

        public final EmailLauncher create() {
            return new EmailLauncher();
        }

        private Companion() {
        }
    }
}
