package com.albetix.clean.base;

import b.e.a.Function0;
import b.e.b.Lambda;

/**
 * Zero-argument function that the lazy package name in CleanConfig is built from; each invoke
 * reads the context again.
 */
final class PackageNameSupplier extends Lambda implements Function0 {
    public static final PackageNameSupplier INSTANCE = new PackageNameSupplier();

    PackageNameSupplier() {
        super(0);
    }

    public final String getPackageName() {
        return CleanBooster.companion.getContext().getPackageName();
    }

    @Override
    public Object invoke() {
        return getPackageName();
    }
}
