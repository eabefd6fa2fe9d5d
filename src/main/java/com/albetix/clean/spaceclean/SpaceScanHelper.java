/*
 * Shared entry point for the space-cleaning scans. One helper is created lazily and returned by
 * Companion.getInstance. Each public scan method checks its arguments and hands a task to
 * AsyncKt.doAsync with this helper as the receiver. The work therefore runs off the calling
 * thread, and results reach the ScanListener through the tasks' notifiers. APK and app-list loads
 * are started by their own calls.
 */
package com.albetix.clean.spaceclean;

import android.content.Context;

import com.albetix.clean.spaceclean.callback.ScanListener;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.AsyncKt;

public final class SpaceScanHelper {
    public static final SpaceScanHelper.Accessor Companion = new SpaceScanHelper.Accessor(null);
    /**
     * SYNCHRONIZED mode runs SpaceScanHelperFactory at most once even when threads race, so every
     * getInstance call returns the same helper.
     */
    private static final Lazy lazyInstance$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, SpaceScanHelperFactory.instance);

    public static final Lazy getLazyInstance() {
        return lazyInstance$delegate;
    }

    public final void scanAll(Context context, ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Both calls return after queuing their tasks, so the two scans may overlap.
        // onPicturesScanned and onFilesScanned can arrive in either order.
        this.scanSimilarPictures(context, listener);
        this.scanLargeFiles(context, listener);
    }

    public final void loadAppList(ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // No exception handler is passed to doAsync; the same holds for each scan method below.
        AsyncKt.doAsync(this, null, new AppListLoadTask(listener));
    }

    public final void scanSimilarPictures(Context context, ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        AsyncKt.doAsync(this, null, new SimilarPictureScanTask(context, listener));
    }

    public final void scanApkFiles(Context context, ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        AsyncKt.doAsync(this, null, new ApkScanTask(context, listener));
    }

    public final void scanLargeFiles(Context context, ScanListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        AsyncKt.doAsync(this, null, new LargeFileScanTask(context, listener));
    }

    /**
     * Static holder that exposes the lazy instance as Companion.getInstance.
     */
    public static final class Accessor {
        static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SpaceScanHelper.Accessor.class), "instance", "getInstance()Lcom/albetix/clean/spaceclean/SpaceScanHelper;"))};

        private Accessor() {
        }

        /**
         * The constructor that takes the marker is the public one, and the Companion field uses it
         * with null.
         */
        public Accessor(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the lazily built shared helper.
         */
        public final SpaceScanHelper getInstance() {
            // The first call triggers the factory; later calls reuse the stored value.
            Lazy lazy = SpaceScanHelper.getLazyInstance();
            return (SpaceScanHelper) lazy.getValue();
        }
    }
}
