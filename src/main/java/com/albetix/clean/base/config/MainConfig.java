/*
 * Stores main app settings in a BaseConfig store named "main_config". It keeps the chosen
 * language, a one-shot first-use flag for the booster, timestamps for showing the system cache and
 * for the last comparison, and whether the battery shortcut exists. A shared instance comes from
 * Companion.getInstance() through a synchronized lazy. The Companion accessors hand out the key
 * strings each getter and setter uses.
 */
package com.albetix.clean.base.config;

import com.matrix.framework.config.BaseConfig;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class MainConfig extends BaseConfig {
    public static final MainConfig.MainConfigAccessor Companion;

    /**
     * Public, unlike the other configs, so code outside the lazy can build extra instances on the
     * same store name.
     */
    public MainConfig(){
        super("main_config");
    }

    public static final class MainConfigAccessor {
        static final KProperty[] instanceProperties;
        private MainConfigAccessor(){
        }

        public MainConfigAccessor(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String getLanguageKey() {
            return MainConfig.getCurrentLanguageKey();
        }

        public final String getBoosterKey() {
            return MainConfig.getFirstToUseBoosterKey();
        }

        public final String getShowSystemCacheTimeKey() {
            return MainConfig.getShowSystemCacheTimeKey();
        }

        public final String getLastTimeComparedKey() {
            return MainConfig.getLastTimeComparedKey();
        }

        public final String getBatteryShortcutKey() {
            return MainConfig.getBatteryShortcutKey();
        }

        /**
         * The first call builds the instance through MainConfigFactory under the lazy's lock;
         * later calls return the cached one.
         */
        public final MainConfig getInstance() {
            return (MainConfig) MainConfig.getInstanceLazy().getValue();
        }

        static {
            instanceProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainConfigAccessor.class), "instance", "getInstance()Lcom/albetix/clean/base/config/MainConfig;"))};
        }
    }
    private static final Lazy instanceLazy;

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    static {
        instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, MainConfigFactory.INSTANCE);
    }

    private static String currentLanguageKey = "current_language";
    private static final String firstInKey = "first_in";
    private static String firstToUseBoosterKey = "first_to_use_booster";
    private static final String firstToUseCoolerKey = "first_to_use_cooler";
    private static String showSystemCacheTimeKey = "show_system_cache_time";
    private static String lastTimeComparedKey = "last_time_compared";
    private static String batteryShortcutKey = "battery_shortcut";

    public static final String getCurrentLanguageKey() {
        return currentLanguageKey;
    }

    public static final String getFirstToUseBoosterKey() {
        return firstToUseBoosterKey;
    }

    public static final String getShowSystemCacheTimeKey() {
        return showSystemCacheTimeKey;
    }

    public static final String getLastTimeComparedKey() {
        return lastTimeComparedKey;
    }

    public static final String getBatteryShortcutKey() {
        return batteryShortcutKey;
    }


    @NotNull
    public final String getLanguage() {
        // A missing key reads as "".
        return getString(MainConfig.Companion.getLanguageKey(), "");
    }

    public final void setLanguage(@NotNull String language) {
        Intrinsics.checkParameterIsNotNull(language, "language");
        putString(MainConfig.Companion.getLanguageKey(), language);
    }

    public final boolean consumeFirstToUseBooster() {
        // Defaults to true, so a missing key counts as first use.
        boolean firstToUse = getBoolean(MainConfig.Companion.getBoosterKey(), true);
        // Written only when true: the first call returns true and stores false, and every later
        // call returns false.
        if (firstToUse) {
            putBoolean(MainConfig.Companion.getBoosterKey(), false);
        }
        return firstToUse;
    }

    public final long getShowSystemCacheTime() {
        // 0 when never set.
        return getLong(MainConfig.Companion.getShowSystemCacheTimeKey(), 0L);
     }

    public final void setShowSystemCacheTime(long value) {
        putLong(MainConfig.Companion.getShowSystemCacheTimeKey(), value);
    }

    public final long getLastTimeCompared() {
        // 0 when never set.
        return getLong(MainConfig.Companion.getLastTimeComparedKey(), 0L);
    }

    public final void setLastTimeCompared(long value) {
        putLong(MainConfig.Companion.getLastTimeComparedKey(), value);
    }

    public final void setBatteryShortcutCreated(boolean value) {
        putBoolean(MainConfig.Companion.getBatteryShortcutKey(), value);
    }

    public final boolean isBatteryShortcutCreated() {
        // False until setBatteryShortcutCreated(true) is stored.
        return getBoolean(MainConfig.Companion.getBatteryShortcutKey(), false);
     }
 static {
        // Created last during class initialisation; every getter and setter goes through it to
        // look up its key.
        Companion = new MainConfig.MainConfigAccessor(null);
     }
}
