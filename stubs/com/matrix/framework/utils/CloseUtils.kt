// Stub: stands in for the framework's closeQuietly helper (com.matrix.framework.utils.CloseUtils).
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
