// Stub: stands in for the framework's closeQuietly helper, which callers reach as
// com.matrix.framework.utils.CloseUtils, com.matrix.framework.util.CloseUtils and
// com.matrix.framework.util.IO. One class here.
package com.matrix.framework.utils

import java.io.Closeable

object CloseUtils {

    /** Closes [closeable] if it is not null, ignoring any exception from close(). */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: Exception) {
            // Quiet by contract.
        }
    }
}
