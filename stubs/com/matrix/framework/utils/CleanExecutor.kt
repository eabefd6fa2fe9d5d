// Stub: stands in for the framework's CleanExecutor (com.matrix.framework.utils.CleanExecutor):
// deletes the files of cleaned scan items. Synchronous; callers run it off the main thread.
package com.matrix.framework.utils

import com.matrix.framework.util.FileHelper
import java.io.File

object CleanExecutor {

    /**
     * Deletes [file] (a folder with everything in it, links not followed).
     * Returns true when it is gone afterwards.
     */
    fun delete(file: File): Boolean = FileHelper.instance.delete(file)
}
