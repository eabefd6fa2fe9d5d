/*
 * A zero-argument supplier for CleanConfig's lazy package name. invoke reads the name from
 * CleanBooster's context, so it must not run before that context exists.
 */
package com.albetix.clean.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PackageNameSupplier extends Lambda<String> implements Function0<String> {
    public static final PackageNameSupplier INSTANCE = new PackageNameSupplier();

    PackageNameSupplier() {
        super(0);
    }

    public final String getPackageName() {
        return CleanBooster.getContext().getPackageName();
    }

    @Override
    public String invoke() {
        return getPackageName();
    }
}
