/*
 * Supplies the package manager from PackageHelper's create() instance as a no-argument function,
 * so it can back a lazy value, with one shared INSTANCE.
 */
package com.albetix.clean.clean.engine;

import android.content.pm.PackageManager;

import com.albetix.clean.base.util.PackageHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PackageManagerProvider extends Lambda implements Function0 {
    public static final PackageManagerProvider INSTANCE = new PackageManagerProvider();

    @Override
    public Object invoke() {
        return getPackageManager();
    }

    public final PackageManager getPackageManager() {
        return PackageHelper.Companion.create().getPackageManager();
    }

    PackageManagerProvider() {
        // Passes an arity of zero, matching the argument-free invoke.
        super(0);
    }
}
