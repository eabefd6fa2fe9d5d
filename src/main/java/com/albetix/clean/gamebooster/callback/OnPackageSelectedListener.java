/*
 * Callback that reports the package name a user picked.
 */
package com.albetix.clean.gamebooster.callback;

public interface OnPackageSelectedListener {
    void onPackageSelected(String pkgName);
}
