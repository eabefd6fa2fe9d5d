/*
 * Orders app entries by getSize for AppListSorter's size sort. Both arguments are cast to AppInfo.
 */
package com.albetix.clean.appmanager.action;

import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.appmanager.AppManager.AppInfo;

import java.util.Comparator;

final class SizeComparator<T> implements Comparator<T> {
    public static final SizeComparator INSTANCE = new SizeComparator();

    @Override
    public int compare(T t, T t2) {
        return compareApps((AppInfo) t, (AppInfo) t2);
    }

    // Orders larger values first.
    public final int compareApps(AppInfo first, AppInfo second) {
        if (second != null) {
            long size = second.getSize();
            if (first != null) {
                // Swapped arguments reverse the order: sizes 10 and 30 yield compare(30, 10) = 1,
                // so size 10 sorts after size 30. A null entry throws instead.
                return Intrinsics.compare(size, first.getSize());
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
