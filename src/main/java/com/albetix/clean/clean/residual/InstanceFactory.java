/*
 * Supplies the initializer for ScanDbHelper's SYNCHRONIZED lazy singleton, which calls invoke once
 * to build the single shared helper.
 */
package com.albetix.clean.clean.residual;

import kotlin.jvm.functions.Function0;

final class InstanceFactory implements Function0<ScanDbHelper> {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    InstanceFactory() {
    }

    @Override
    public ScanDbHelper invoke() {
        return createScanDbHelper();
    }

    public final ScanDbHelper createScanDbHelper() {
        return new ScanDbHelper();
    }
}
