/*
 * Orders app entries by getLastModified for AppListSorter. compare casts both arguments to
 * AppInfo, so any other element type fails with ClassCastException.
 */
package com.albetix.clean.appmanager.action;

import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.appmanager.AppManager.AppInfo;

import java.util.Comparator;

final class InstallTimeComparator<T> implements Comparator<T> {
    public static final InstallTimeComparator INSTANCE = new InstallTimeComparator();

    @Override
    public int compare(T t, T t2) {
        return compareApps((AppInfo) t, (AppInfo) t2);
    }

    // Orders larger values first.
    public final int compareApps(AppInfo first, AppInfo second) {
        if (second != null) {
            long lastModified = second.getLastModified();
            if (first != null) {
                // Swapping the arguments gives the descending order: times 5 and 9 yield
                // compare(9, 5) = 1, so 5 sorts after 9. A null entry throws instead.
                return Intrinsics.compare(lastModified, first.getLastModified());
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
