/*
 * Measures how much disk space a path takes up and sorts files into rough media kinds by the end
 * of their name. getSize walks a directory tree recursively. getVolumePaths asks StorageManager
 * for mount paths through reflection. The is* checks share one pattern: the file must exist, and
 * its name must end with one of a fixed set of suffixes.
 */
package com.albetix.clean.base.util

import android.content.Context
import android.os.storage.StorageManager

import java.io.File

object FileUtils {
    /**
     * Adds up the length of every regular file under the path, so a directory's own entry size is
     * never counted. A missing path returns 0. A directory whose listing comes back null adds 0 to
     * the total.
     */
    fun getSize(file: File): Long {
        var size = 0L
        if (file.exists()) {
            if (file.isDirectory) {
                // list() yields bare names, so each one is rebuilt as a child of this directory
                // before recursing.
                file.list()?.forEach { size += getSize(File(file, it)) }
            } else {
                size = file.length()
            }
        }
        return size
    }

    /**
     * Looks up getVolumePaths by name and invokes it on the service. Any failure, such as a
     * missing method, denied access or a wrong return type, is printed and yields null instead of
     * being thrown.
     */
    fun getVolumePaths(context: Context): Array<String>? {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        var paths: Array<String>? = null
        try {
            val storageManagerClass = StorageManager::class.java
            val getVolumePaths = storageManagerClass.getMethod("getVolumePaths")
            getVolumePaths.isAccessible = true
            paths = getVolumePaths.invoke(storageManager) as Array<String>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return paths
    }

    /**
     * Only exists() is checked, so a directory named "x.apk" also passes. The suffix list holds
     * only all-lower and all-upper forms, so "a.Apk" fails.
     */
    fun isApk(file: File): Boolean {
        if (file.exists()) {
            for (type in arrayOf(".apk", ".APK")) {
                if (file.name.endsWith(type)) {
                    return true
                }
            }
        }
        return false
    }

    fun isDocument(file: File): Boolean {
        if (file.exists()) {
            // ".doc" and ".docx" are listed separately because endsWith(".doc") is false for
            // "a.docx".
            for (type in arrayOf(".txt", ".doc", ".TXT", ".DOC", ".docx", ".DOCX")) {
                if (file.name.endsWith(type)) {
                    return true
                }
            }
        }
        return false
    }

    fun isMusic(file: File): Boolean {
        if (file.exists()) {
            for (type in arrayOf(".mp3", ".MP3")) {
                if (file.name.endsWith(type)) {
                    return true
                }
            }
        }
        return false
    }

    fun isVideo(file: File): Boolean {
        if (file.exists()) {
            for (type in arrayOf(".mp4", ".avi", ".3gp", ".MP4", ".AVI", ".3GP")) {
                if (file.name.endsWith(type)) {
                    return true
                }
            }
        }
        return false
    }

    fun isLog(file: File): Boolean {
        if (file.exists()) {
            for (type in arrayOf(".log", ".LOG")) {
                if (file.name.endsWith(type)) {
                    return true
                }
            }
        }
        return false
    }

    fun isImage(file: File): Boolean {
        if (file.exists()) {
            // ".jpeg" needs its own entry, since ".jpg" is not a suffix of "a.jpeg".
            for (type in arrayOf(".png", ".jpg", ".bmp", ".jpeg", ".PNG", ".JPG", ".BMP", ".JPEG")) {
                if (file.name.endsWith(type)) {
                    return true
                }
            }
        }
        return false
    }

}
