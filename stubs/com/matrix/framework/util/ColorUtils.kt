// Stub: stands in for the framework's ColorUtils (com.matrix.framework.util.ColorUtils):
// colour-resource lookup.
package com.matrix.framework.util

import android.content.Context
import android.support.v4.content.ContextCompat

object ColorUtils {

    /** Colour of resource [id], resolved against [context]'s theme where supported. */
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    /**
     * Like [getColor], but for a context that may be gone (a detached fragment's activity):
     * a null [context] gives 0 (transparent) instead of throwing.
     */
    @JvmStatic
    fun getColor2(context: Context?, id: Int): Int =
        if (context == null) 0 else ContextCompat.getColor(context, id)
}
