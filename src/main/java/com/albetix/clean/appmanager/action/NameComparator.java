/*
 * Orders app entries by label using String.compareTo, which compares UTF-16 code units, so
 * uppercase letters sort before lowercase ones.
 */
package com.albetix.clean.appmanager.action;

import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.appmanager.AppManager.AppInfo;

import java.util.Comparator;

final class NameComparator<T> implements Comparator<T> {
    public static final NameComparator INSTANCE = new NameComparator();

    @Override
    public int compare(T t, T t2) {
        return compareApps((AppInfo) t, (AppInfo) t2);
    }

    public final int compareApps(AppInfo appInfo, AppInfo appInfo2) {
        // A null entry on either side throws through Intrinsics.throwNpe, and the throw null after
        // it is never reached.
        if (appInfo == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String label = appInfo.getLabel();
        if (appInfo2 != null) {
            return label.compareTo(appInfo2.getLabel());
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
