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
    public final int compareApps(AppInfo appInfo2, AppInfo appInfo) {
        if (appInfo != null) {
            // The key is getSize; the second argument is compared against the first, which gives
            // the descending order.
            long size = appInfo.getSize();
            if (appInfo2 != null) {
                return Intrinsics.compare(size, appInfo2.getSize());
            }
            // A null argument on either side ends in a throw, not a comparison.
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
