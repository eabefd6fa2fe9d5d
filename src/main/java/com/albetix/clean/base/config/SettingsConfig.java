/*
 * Keeps user switches in a BaseConfig store named "settings_config": notification, clean, memory
 * and CPU reminders, and whether temperatures show in Fahrenheit. Each getter reads its key with a
 * fixed default, and each setter writes it. The keys come from the Companion accessor's private
 * methods, which only code inside SettingsConfig can call. A single instance is built lazily
 * through SettingsConfigFactory and reached by Companion.getInstance().
 */
package com.albetix.clean.base.config;

import com.matrix.framework.config.BaseConfig;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SettingsConfig extends BaseConfig {

    public static final class SettingsConfigAccessor {
        static final KProperty[] instanceProperties;
        private SettingsConfigAccessor() {
        }

        public SettingsConfigAccessor(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Private, yet reachable from the enclosing class, which is its only caller.
         */
        private final String getNotificationKey() {
            return SettingsConfig.getNotificationSwitchKey();
        }
        private final String getCleanRemindKey() {
            return SettingsConfig.getCleanRemindSwitchKey();
        }

        private final String getMemoryRemindKey() {
            return SettingsConfig.getMemoryRemindSwitchKey();
        }

        private final String getCpuRemindKey() {
            return SettingsConfig.getCpuRemindSwitchKey();
        }

        private final String getTemperFahrenheitKey() {
            return SettingsConfig.getTemperFahrenheitKey();
        }

        /**
         * The first call runs SettingsConfigFactory under the lazy's lock; later calls return the
         * cached instance.
         */
        public final SettingsConfig getInstance() {
            return (SettingsConfig) SettingsConfig.getInstanceLazy().getValue();
        }

        static {
            instanceProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsConfigAccessor.class), "instance", "getInstance()Lcom/albetix/clean/base/config/SettingsConfig;"))};
        }

    }
    public static final SettingsConfig.SettingsConfigAccessor Companion;

    /**
     * Private, so instances come only through the marker constructor the factory uses.
     */
    private SettingsConfig(){
        super("settings_config");
    }
    private static final Lazy instanceLazy;

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    static {
        // SYNCHRONIZED keeps a single instance even if several threads call getInstance first.
        instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, SettingsConfigFactory.INSTANCE);
    }

    private static String notificationSwitchKey = "notification_switch";
    private static String cleanRemindSwitchKey = "clean_remind_switch";
    private static String memoryRemindSwitchKey = "memory_remind_switch";
    private static String cpuRemindSwitchKey = "cpu_remind_switch";
    private static final String temperRemindSwitchKey = "temper_remind_switch";
    private static String temperFahrenheitKey = "temper_fahrenheit";

    public static final String getNotificationSwitchKey() {
        return notificationSwitchKey;
    }

    public static final String getCleanRemindSwitchKey() {
        return cleanRemindSwitchKey;
    }

    public static final String getMemoryRemindSwitchKey() {
        return memoryRemindSwitchKey;
    }

    public static final String getCpuRemindSwitchKey() {
        return cpuRemindSwitchKey;
    }

    public static final String getTemperFahrenheitKey() {
        return temperFahrenheitKey;
    }

    public final void setNotificationSwitch(boolean value) {
        putBoolean(Companion.getNotificationKey(), value);
    }

    public final boolean getNotificationSwitch() {
        // Off by default until set.
        return getBoolean(Companion.getNotificationKey(), false);
    }

    public final void setCleanRemindSwitch(boolean value) {
        putBoolean(Companion.getCleanRemindKey(), value);
    }

    public final boolean getCleanRemindSwitch() {
        // On by default.
        return getBoolean(Companion.getCleanRemindKey(), true);
    }

    public final void setMemoryRemindSwitch(boolean value) {
        putBoolean(Companion.getMemoryRemindKey(), value);
    }

    public final boolean getMemoryRemindSwitch() {
        // On by default.
        return getBoolean(Companion.getMemoryRemindKey(), true);
    }

    public final void setCpuRemindSwitch(boolean value) {
        putBoolean(Companion.getCpuRemindKey(), value);
    }

    public final boolean getCpuRemindSwitch() {
        // Off by default.
        return getBoolean(Companion.getCpuRemindKey(), false);
    }

    public final void setTemperFahrenheit(boolean value) {
        putBoolean(Companion.getTemperFahrenheitKey(), value);
    }

    public final boolean getTemperFahrenheit() {
        // Defaults to true, so Fahrenheit is used until false is stored.
        return getBoolean(Companion.getTemperFahrenheitKey(), true);
    }
    /**
     * The marker argument is ignored; this public constructor lets SettingsConfigFactory create
     * the instance.
     */
    public SettingsConfig(DefaultConstructorMarker constructorMarker) {
        this();
    }
    static {
        Companion = new SettingsConfig.SettingsConfigAccessor(null);
    }
}
