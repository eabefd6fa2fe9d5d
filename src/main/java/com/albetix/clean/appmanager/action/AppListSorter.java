/*
 * Sorts lists of app entries in place with Collections.sort, which is stable, so entries with
 * equal keys keep their earlier relative order. Each method returns the same list it was given,
 * not a copy. A null element makes the comparators throw.
 */
package com.albetix.clean.appmanager.action;

import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.appmanager.AppManager.AppInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class AppListSorter {
    public static final AppListSorter INSTANCE = new AppListSorter();

    private AppListSorter() {
    }

    /**
     * String.compareTo on labels is case-sensitive, so "Zoo" sorts before "apple".
     */
    public final ArrayList<AppInfo> sortByName(ArrayList<AppInfo> appList) {
        Intrinsics.checkParameterIsNotNull(appList, "appList");
        Collections.sort(appList, NameComparator.INSTANCE);
        return appList;
    }

    public final ArrayList<AppInfo> sortByInstallTime(ArrayList<AppInfo> appList) {
        Intrinsics.checkParameterIsNotNull(appList, "appList");
        // InstallTimeComparator's key is getLastModified, newest first.
        Collections.sort(appList, InstallTimeComparator.INSTANCE);
        return appList;
    }

    public final ArrayList<AppInfo> sortBySize(ArrayList<AppInfo> appList) {
        Intrinsics.checkParameterIsNotNull(appList, "appList");
        // SizeComparator's key is getSize, largest first.
        Collections.sort(appList, SizeComparator.INSTANCE);
        return appList;
    }
}
