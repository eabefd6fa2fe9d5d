/*
 * Value holder for a game entry, with a package name and display name fixed at construction plus a
 * replaceable icon. equals and hashCode both use all three fields.
 */
package com.albetix.clean.gamebooster.model;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Game {
    private final String packageName;
    private final String name;
    private Drawable icon;

    public Game(String pkgName, String name, Drawable icon) {
        super();

        this.packageName = pkgName;
        this.name = name;
        this.icon = icon;
    }

    // The icon is left null when its default bit (4) is set in the mask
    public Game(String pkgName, String name, Drawable icon, int mask, DefaultConstructorMarker marker) {
        this(pkgName, name, (mask & 4) != 0 ? null : icon);
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getName() {
        return this.name;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    /**
     * Changing the icon changes the results of equals and hashCode, so replace it only while the
     * game is not a key in a hash-based collection.
     */
    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "Game(pkgName=" + this.packageName + ", name=" + this.name + ", icon=" + this.icon + ")";
    }

    @Override
    public int hashCode() {
        // Combines the fields as (hash(packageName) * 31 + hash(name)) * 31 + hash(icon), counting
        // null as 0; for example, hashes 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026.
        String text = this.packageName;
        int hash = text != null ? text.hashCode() : 0;
        int seed = hash * 31;
        text = this.name;
        hash = ((text != null ? text.hashCode() : 0) + seed) * 31;
        Drawable drawable = this.icon;
        return hash + (drawable != null ? drawable.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; otherwise all three fields must match, and
        // Intrinsics.areEqual treats two nulls as equal.
        if (this != o) {
            if (o instanceof Game) {
                Game other = (Game) o;
                if (Intrinsics.areEqual(this.packageName, other.packageName) && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.icon, other.icon)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
