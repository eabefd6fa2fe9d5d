package com.albetix.clean.home;

import kotlin.text.StringsKt;

import com.albetix.clean.base.util.PackageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class CleanerAppsFilter
{
    /**
     * Reported indexes are 1-based positions in this array, so new entries go at the end;
     * reordering changes the meaning of earlier results.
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
    public static final CleanerAppsFilter instance = new CleanerAppsFilter();

    private CleanerAppsFilter(){}

    /**
     * Returns the 1-based positions in {@link #cleanerPackages} of the installed apps, joined by
     * {@link File#separator}. If none is installed, a "0" is added for every other cleaner-like app.
     */
    public final String getCleanerIndexes()
    {
        ArrayList<String> localList = PackageHelper.Companion.create().getUserPackageNames();
        StringBuilder localStringBuilder = new StringBuilder();
        Iterator noName = ArraysKt.getIndices(cleanerPackages).iterator();
        while (noName.hasNext())
        {
            int i = ((IntIterator) noName).nextInt();
            String thisp = cleanerPackages[i];
            int j = i + 1;
            // Exact, case-sensitive match, and each array index is appended at most once however
            // often the package appears in the list.
            if (localList.contains(thisp)) {
                localStringBuilder.append(String.valueOf(j) + File.separator);
            }
        }

        // The fallback runs only when no listed package is installed.
        if (localStringBuilder.length() == 0) {
            Ref.ObjectRef<String> localRef = new Ref.ObjectRef<>();

            for (String packageName : localList) {
                localRef.element = PackageHelper.Companion.create().getAppLabelByPackage(packageName);
                // only apps whose label equals their package name and whose package name looks like a cleaner
                if (Intrinsics.areEqual(localRef.element, packageName)) {
                    if ((StringsKt.contains(packageName, "clean", true)) || (StringsKt.contains(packageName, "boost", true)) || (StringsKt.contains(packageName, "security", true))) {
                        // One "0" per matching app, so duplicate package names add duplicate
                        // zeros.
                        localStringBuilder.append(String.valueOf("0") + File.separator);
                    }
                }
            }
        }
        String rets;
        // Guards the trim: an empty builder would make substring(0, -1) throw, so an empty result
        // comes back as "". Example: with positions 2 and 5 installed and "/" as separator, "2/5/"
        // becomes "2/5".
        if (localStringBuilder.length() != 0) {
            // drop the trailing separator
            rets = localStringBuilder.substring(0, -1 + localStringBuilder.length());
        } else {
            rets = localStringBuilder.toString();
        }
        return rets;
    }
}
