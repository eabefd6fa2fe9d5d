// Stub: stands in for the framework's LogUtils (com.matrix.framework.log.LogUtils): thin
// wrappers over android.util.Log.
package com.matrix.framework.log

import android.util.Log

object LogUtils {
    /** Tag used by the one-argument [log]. */
    private const val DEFAULT_TAG = "CleanLog"

    /** Debug-level line under the default tag. */
    @JvmStatic
    fun log(msg: String?) = log(DEFAULT_TAG, msg)

    /** Debug-level line; a null message is written as "null". */
    @JvmStatic
    fun log(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    /** Same as [d]. */
    @JvmStatic
    fun debug(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    /** Same as [e]. */
    @JvmStatic
    fun error(tag: String, msg: String?) = e(tag, msg)
}
