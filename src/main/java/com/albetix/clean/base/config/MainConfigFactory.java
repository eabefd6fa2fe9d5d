/*
 * Zero-argument function the lazy in MainConfig calls to build its shared instance; each invoke
 * returns a new MainConfig.
 */
package com.albetix.clean.base.config;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainConfigFactory extends Lambda<MainConfig> implements Function0<MainConfig>  {
    public static final MainConfigFactory INSTANCE = new MainConfigFactory();

    @Override
    public MainConfig invoke() {
        return new MainConfig();
    }

    MainConfigFactory() {
        super(0);
    }
}
