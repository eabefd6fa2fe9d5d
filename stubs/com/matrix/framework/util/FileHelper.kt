// Stub: stands in for the framework's FileHelper (com.matrix.framework.util.FileHelper):
// recursive file/folder deletion. Java callers use FileHelper.instance.delete(file).
package com.matrix.framework.util

import java.io.File
import java.io.IOException

class FileHelper private constructor() {

    /**
     * Deletes [file]; a folder is emptied first, depth first. Symbolic links are removed
     * themselves, never followed, so nothing outside [file] is touched.
     * Returns true when [file] no longer exists afterwards (also when it never did).
     */
    fun delete(file: File): Boolean {
        if (file.isDirectory && !isSymlink(file)) {
            file.listFiles()?.forEach { delete(it) }
        }
        return file.delete() || !file.exists()
    }

    /** A path whose canonical form differs from its parent's canonical form plus its name. */
    private fun isSymlink(file: File): Boolean = try {
        val parent = file.absoluteFile.parentFile
        val viaParent = if (parent == null) file.absoluteFile else File(parent.canonicalFile, file.name)
        viaParent.canonicalFile != viaParent.absoluteFile
    } catch (e: IOException) {
        // Cannot tell: treat as a link so it is not descended into.
        true
    }

    companion object {
        @JvmField
        val instance = FileHelper()
    }
}
