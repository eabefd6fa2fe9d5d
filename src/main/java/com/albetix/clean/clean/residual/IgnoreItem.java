/*
 * Immutable value for one ignore-table row: the package name, whether the ignore is permanent
 * (isIgnore true), and an expiry in milliseconds. LoadIgnoreAction builds these from cursor rows.
 * ScanDbHelper.loadIgnoreItems then filters them and removes them from a list by value, which
 * relies on equals comparing all three fields.
 */
package com.albetix.clean.clean.residual;

import kotlin.jvm.internal.Intrinsics;

public final class IgnoreItem {

    private final String pkgName;
    private final boolean isIgnore;
    private final long expireTime;

    public IgnoreItem(String pkgName, boolean isIgnore, long expireTime) {
        this.pkgName = pkgName;
        this.isIgnore = isIgnore;
        this.expireTime = expireTime;
    }

    public final String getPkgName() {
        return pkgName;
    }

    public final boolean getIsIgnore() {
        return isIgnore;
    }

    public final long getExpireTime() {
        return expireTime;
    }

    @Override
    public int hashCode() {
        String name = pkgName;
        // A null name contributes 0. For example, name null, isIgnore true and expireTime 0 give
        // (0 + 1) * 31 + 0 = 31.
        int result = (name != null ? name.hashCode() : 0) * 31;
        int ignoreHash = isIgnore ? 1 : 0;
        result = (ignoreHash + result) * 31;
        // Folds the 64-bit expiry into an int by XOR of its high and low halves, the same way
        // Long.hashCode does.
        return result + (int) (expireTime ^ (expireTime >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        // Intrinsics.areEqual treats two null names as equal, consistent with hashCode.
        return this == obj || (obj instanceof IgnoreItem && Intrinsics.areEqual(pkgName, ((IgnoreItem) obj).pkgName) && isIgnore == ((IgnoreItem) obj).isIgnore && expireTime == ((IgnoreItem) obj).expireTime);
    }

    @Override
    public String toString() {
        return "IgnoreItem(pkgName=" + pkgName + ", isIgnore=" + isIgnore + ", expireTime=" + expireTime + ')';
    }
}
