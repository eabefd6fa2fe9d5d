/*
 * Reports which known cleaner apps are installed by matching the user's installed package names
 * against a fixed list. Each match becomes its 1-based list position, and the positions are joined
 * by the file separator. When nothing matches, a fallback scans all installed apps and adds a "0"
 * for each one that looks like a cleaner. The shared instance keeps no state, so each call queries
 * PackageHelper afresh.
 */
package com.albetix.clean.home;

import kotlin.text.StringsKt;

import com.albetix.clean.base.util.PackageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;

public final class CleanerAppsFilter
{
    /**
     * Order matters: an entry's index plus one is the number getCleanerIndexes reports, so
     * inserting or reordering entries changes the output for the same device.
     */
    private static final String[] cleanerPackages = {"clean.booster.speed.memory.boost.cleaner.cooler.security",
            "mobi.infolife.eraser", "com.clean.phone.boost.android.battery.security", "com.mcafee.batteryoptimizer",
            "com.guardian.security.pri", "com.bazinga.cacheclean", "com.qihoo.security.lite", "com.powerful.cleaner",
            "com.ushareit.cleanit", "com.psafe.cleaner", "com.turboc.cleaner", "com.fast.memory.booster.master.speed",
            "com.psafe.msuite", "com.liquidum.thecleaner", "com.speed.boost.booster", "com.duapps.cleaner",
            "com.antivirus", "com.powertools.privacy", "com.bass.cleaner.security", "com.ace.cleaner",
            "com.gto.zero.zboost", "com.avg.cleaner", "eu.thedarken.sdm", "com.iobit.mobilecare",
            "com.booster.clean.memory.security.speed", "com.qihoo.security", "com.htc.pitroad",
            "com.dianxinos.optimizer.duplay", "fast.clean.speed.cleaner.boost.battery.security",
            "com.avast.android.cleaner", "com.clean.battery.speed.booster.security.memory", "com.cleanmaster.security",
            "imoblife.toolbox.full", "com.oneapp.max", "com.lionmobi.powerclean", "com.cmcm.lite",
            "com.hyperspeed.rocketclean", "com.piriform.ccleaner", "com.ehawk.antivirus.applock.wifi",
            "com.apps.go.clean.boost.master", "com.clean.security.memory.booster.battery", "com.symantec.cleansweep",
            "com.cleanmaster.mguard", "com.avast.android.mobilesecurity", "com.litetools.cleaner",
            "smart.cleaner.booster.clean.battery.security.cooler", "mobi.infolife.cache", "com.hawk.security",
            "bazinga.historyclean", "com.google.android.apps.nbu.files", "com.hermes.superb.booster", "com.boost.care",
            "mobi.omegacentauri.SpeakerBoost", "com.sampledev.boost", "boost.us.com.boostapp",
            "com.wipit.android.boostwallet", "com.goodev.volume.booster", "com.rootuninstaller.rambooster",
            "us.ab.internetbooster.optimizator", "fast.boost.optimize.cleaner.battery.security.speed"};
    /**
     * The only instance; the private constructor below blocks any other.
     */
    public static final CleanerAppsFilter instance = new CleanerAppsFilter();

    private CleanerAppsFilter(){}

    /**
     * Returns the 1-based positions in {@link #cleanerPackages} of the installed apps, joined by
     * {@link File#separator}. If none is installed, a "0" is added for every other cleaner-like app.
     */
    public final String getCleanerIndexes()
    {
        ArrayList<String> userPackages = PackageHelper.Companion.create().getUserPackageNames();
        StringBuilder indexes = new StringBuilder();
        // ArraysKt.getIndices yields the range 0 to length-1, which is walked with an IntIterator
        // so the index stays a primitive int.
        Iterator indices = ArraysKt.getIndices(cleanerPackages).iterator();
        while (indices.hasNext())
        {
            int i = ((IntIterator) indices).nextInt();
            String packageName = cleanerPackages[i];
            // Positions start at 1, which keeps them distinct from the "0" entries the fallback
            // writes. For example, with mobi.infolife.eraser (index 1) and com.psafe.cleaner
            // (index 9) installed, the builder holds "2/10/" where the separator is "/".
            int position = i + 1;
            if (userPackages.contains(packageName)) {
                indexes.append(String.valueOf(position) + File.separator);
            }
        }

        // The fallback runs only when no listed package is installed, so its "0" entries never mix
        // with real positions.
        if (indexes.length() == 0) {
            for (String packageName : userPackages) {
                // A new PackageHelper is created for each package looked up.
                String label = PackageHelper.Companion.create().getAppLabelByPackage(packageName);
                // only apps whose label equals their package name and whose package name looks like a cleaner
                if (Intrinsics.areEqual(label, packageName)) {
                    // The third argument makes each substring check ignore case, so "SuperBOOST"
                    // matches "boost". Each qualifying app adds its own entry, so two such apps
                    // give "0/0/".
                    if ((StringsKt.contains(packageName, "clean", true)) || (StringsKt.contains(packageName, "boost", true)) || (StringsKt.contains(packageName, "security", true))) {
                        indexes.append("0" + File.separator);
                    }
                }
            }
        }
        // Every appended entry ends in a separator, so a builder that is not empty always has
        // exactly one separator to trim at its end.
        String result;
        if (indexes.length() != 0) {
            // drop the trailing separator
            result = indexes.substring(0, -1 + indexes.length());
        } else {
            // With no match and no fallback hit, the builder is empty and an empty string is
            // returned.
            result = indexes.toString();
        }
        return result;
    }
}
