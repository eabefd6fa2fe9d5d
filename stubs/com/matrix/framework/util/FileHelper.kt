// Stub: stands in for the framework's FileHelper (com.matrix.framework.util.FileHelper):
// recursive file/folder deletion. Java callers use FileHelper.instance.delete(file).
package com.matrix.framework.util

import java.io.File

class FileHelper private constructor() {

    /**
     * Deletes [file]; a folder is emptied first, depth first.
     * Returns true when [file] no longer exists afterwards (also when it never did).
     */
    fun delete(file: File): Boolean {
        if (file.isDirectory) {
            file.listFiles()?.forEach { delete(it) }
        }
        return file.delete() || !file.exists()
    }

    companion object {
        @JvmField
        val instance = FileHelper()
    }
}
