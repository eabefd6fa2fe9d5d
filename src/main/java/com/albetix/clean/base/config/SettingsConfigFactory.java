/*
 * Zero-argument function the lazy in SettingsConfig calls to create its single instance; each
 * invoke returns a new SettingsConfig through the marker constructor.
 */
package com.albetix.clean.base.config;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SettingsConfigFactory extends Lambda<SettingsConfig> implements Function0<SettingsConfig> {
    public static final SettingsConfigFactory INSTANCE = new SettingsConfigFactory();

    @Override
    public SettingsConfig invoke() {
        return new SettingsConfig(null);
    }

    SettingsConfigFactory() {
        super(0);
    }
}
