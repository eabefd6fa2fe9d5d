/*
 * Holds A/B test state in a BaseConfig store named "abTestConfig": the first-open time, a cohort
 * value for the sdcard permission test, and a cohort-days number. One instance is created lazily
 * and shared through Companion.getInstance(). Creating it records the first-open time if none is
 * stored yet. assignCohortIfNeeded draws a random cohort once, and later calls change nothing.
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

import java.util.Random;

/**
 * Configs which use for ABTest
 */
public final class AbTestConfig extends BaseConfig {
    /**
     * Assigned by the last static block, after instanceLazy and the keys are set.
     */
    public static final AbTestConfig.AbTestConfigAccessor Companion;

    private AbTestConfig(){
        super("abTestConfig");
        recordFirstOpen();
    }

    public static final class AbTestConfigAccessor {
        static final KProperty[] instanceProperties;
        private AbTestConfigAccessor(){
        }

        public AbTestConfigAccessor(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String getSdcardPermissionKey() {
            return AbTestConfig.getSdcardPermissionKey();
        }

        public final String getFirstOpenKey() {
            return AbTestConfig.getFirstOpenKey();
        }

        public final String getCohortsDaysKey() {
            return AbTestConfig.getCohortsDaysKey();
        }

        /**
         * The first call runs AbTestConfigFactory under the lazy's lock, so concurrent first
         * callers all get the same instance.
         */
        public final AbTestConfig getInstance() {
            return (AbTestConfig) AbTestConfig.getInstanceLazy().getValue();
        }

        static {
            instanceProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AbTestConfigAccessor.class), "instance", "getInstance()Lcom/albetix/clean/base/config/ABTestConfig;"))};
        }
    }

    private static final Lazy instanceLazy;

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    static {
         // SYNCHRONIZED lets only one thread run the factory, and the result is cached for every
         // later getValue.
         instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, AbTestConfigFactory.INSTANCE);
    }

        private static String sdcardPermissionKey = "sdcard_permission_site";
        private static String firstOpenKey = "first_open";
        private static String cohortsDaysKey = "cohorts_days";

    public static final String getSdcardPermissionKey() {
        return sdcardPermissionKey;
    }

    public static final String getFirstOpenKey() {
        return firstOpenKey;
    }

    public static final String getCohortsDaysKey() {
        return cohortsDaysKey;
     }

    // record the time of the first open
    private final void recordFirstOpen() {
        // A stored 0 means never recorded, so the time is written only on the first construction
        // and kept afterwards.
        long openTime = getLong(AbTestConfig.Companion.getFirstOpenKey(), 0L);
        if (openTime == 0) {
            long currentTime = System.currentTimeMillis();
            putLong(AbTestConfig.Companion.getFirstOpenKey(), currentTime);
        }

    }

    private final void setSdcardPermission(int value) {
        putInt(AbTestConfig.Companion.getSdcardPermissionKey(), value);
    }

    /**
     * Default 0 means no cohort is assigned yet.
     */
    private final int getSdcardPermission() {
        return getInt(AbTestConfig.Companion.getSdcardPermissionKey(), 0);
    }

    // 0:没有检测
    // 1:A组
    // 2:B组
    public final boolean isSdcardPermissionGranted() {
        // Values 0 and 1 both yield false.
        return this.getSdcardPermission() == 2;
    }

    /**
     * Returns 0 only if nothing was recorded. The constructor records a time, so through
     * getInstance this is the first-open timestamp in milliseconds.
     */
    public final long getFirstOpenTime() {
        return getLong(AbTestConfig.Companion.getFirstOpenKey(), 0L);
    }

    public final void setCohortsDays(int value) {
        putInt(AbTestConfig.Companion.getCohortsDaysKey(), value);
    }

    public final int getCohortsDays() {
        // 0 when never set.
        return getInt(AbTestConfig.Companion.getCohortsDaysKey(), 0);
    }


    public final void assignCohortIfNeeded() {
        // Reads and writes the shared instance from Companion rather than this object.
        if (AbTestConfig.Companion.getInstance().getSdcardPermission() == 0) {
            // cohorts not assigned yet
            int result = Math.abs((new Random()).nextInt()) % 2 + 1;
            AbTestConfig.Companion.getInstance().setSdcardPermission(result);
         }

    }
   /**
    * The marker argument is ignored; this constructor lets AbTestConfigFactory reach the private
    * one.
    */
   public AbTestConfig(DefaultConstructorMarker constructorMarker) {
        this();
    }

    static {
        Companion = new AbTestConfig.AbTestConfigAccessor(null);
    };
}
