/*
 * Orders scan items from largest to smallest size by comparing the negated sizes.
 */
package com.albetix.clean.clean.engine;

import com.albetix.clean.clean.engine.model.ScanItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FinalSortComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        // For sizes 3 and 7, -7 is smaller than -3, so 7 comes first.
        return ComparisonsKt.compareValues(- ((ScanItem)a).getSize(), - ((ScanItem)b).getSize());
    }
}
