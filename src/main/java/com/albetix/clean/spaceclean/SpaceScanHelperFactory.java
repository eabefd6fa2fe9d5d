/*
 * Supplies the initializer for SpaceScanHelper's lazy instance: invoke builds a new helper, and
 * the lazy wrapper makes that happen once.
 */
package com.albetix.clean.spaceclean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SpaceScanHelperFactory extends Lambda implements Function0 {
    public static final SpaceScanHelperFactory instance = new SpaceScanHelperFactory();

    @Override
    public Object invoke() {
        return this.create();
    }

    public final SpaceScanHelper create() {
        return new SpaceScanHelper();
    }

    SpaceScanHelperFactory() {
        // Arity 0, since the lazy initializer takes no arguments.
        super(0);
    }
}
