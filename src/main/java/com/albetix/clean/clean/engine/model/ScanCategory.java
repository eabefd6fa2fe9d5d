/*
 * Enumerates the kinds of scan results, each constant carrying a fixed lowercase label that
 * toString returns instead of the constant name.
 */
package com.albetix.clean.clean.engine.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ScanCategory {


    CATEGORY_CACHE("category_cache"),
    CATEGORY_APK("category_apk"),
    CATEGORY_PROCESS("category_process"),
    CATEGORY_JUNK("category_junk"),
    CATEGORY_RESIDUAL("category_residual"),
    CATEGORY_LARGE_FILE("category_large_file");

    /**
     * Set once by the constructor, so string conversion gives "category_apk" for CATEGORY_APK
     * rather than the upper-case name.
     */
    private String  label;

    ScanCategory(String category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        this.label = category;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Holds no members; its public constructor only delegates to the private one.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {


        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
