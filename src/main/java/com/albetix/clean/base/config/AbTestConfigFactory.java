/*
 * Zero-argument function the lazy in AbTestConfig calls to build its single instance. Each invoke
 * creates a new one, which records the first-open time.
 */
package com.albetix.clean.base.config;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AbTestConfigFactory extends Lambda<AbTestConfig> implements Function0<AbTestConfig> {
    public static final AbTestConfigFactory INSTANCE = new AbTestConfigFactory();

    @Override
    public AbTestConfig invoke() {
        return new AbTestConfig(null);
    }

    AbTestConfigFactory() {
        super(0);
    }
}
