/*
 * Holds one row of device information as an immutable label and value pair, both checked non-null
 * at construction and read back through getters.
 */
package com.albetix.clean.deviceinfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * 항목으로 표시 할를 목록 항목.
 */

public final class DeviceInfoItem {
    private final String name;
    private final String data;

    public DeviceInfoItem(String name, String data) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.name = name;
        this.data = data;
    }

    public final String getName() {
        return this.name;
    }

    public final String getData() {
        return this.data;
    }
}
