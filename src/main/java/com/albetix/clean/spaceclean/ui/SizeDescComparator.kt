/*
 * Orders ScanItems by size, largest first, by comparing o2 against o1.
 */
package com.albetix.clean.spaceclean.ui

import com.albetix.clean.clean.engine.model.ScanItem
import java.util.Comparator

internal object SizeDescComparator : Comparator<ScanItem> {
    override fun compare(o1: ScanItem, o2: ScanItem): Int =
            o2.size.compareTo(o1.size)
}
