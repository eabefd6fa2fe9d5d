/*
 * Caches per-picture hash results in a SQLite table, so that later scans can skip decoding
 * unchanged images. Anko's ManagedSQLiteOpenHelper supplies the database, and the insert, find,
 * load and delete methods each run inside use, which gives the block an open database. Every
 * column except id is text, so reads parse size, date and definition back into numbers and rebuild
 * the gray array one character per element. PictureScanner looks rows up by path, size and date,
 * inserts newly hashed non-screenshot pictures, and deletes rows whose files are gone.
 */
package com.albetix.clean.spaceclean.picture.db

import android.database.sqlite.SQLiteDatabase
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.PictureScanner
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import java.io.File

/**
 * Defaults give a database file named picture.db at version 1, opened with the application context
 * from CleanBooster.
 */
class PictureDbHelper(name: String = "picture.db", version: Int = 1) :
    ManagedSQLiteOpenHelper(CleanBooster.context, name, null, version) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {
            // The true argument creates the table only if it does not exist yet.
            it.createTable(
                tableName, true,
                "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "file_path" to TEXT,
                "size" to TEXT,
                "date_modified" to TEXT,
                "gray_array_value" to TEXT,
                "definition" to TEXT
            )
        }
    }

    /**
     * Does nothing, so raising the version leaves the existing table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    fun insertPicture(picture: Picture) {
        // Values are concatenated as decimal text with no separator: [0,1,1,0] becomes "0110".
        // Reads turn each character back into one element, so the round trip holds only while
        // every value is a single digit from 0 to 9.
        var grayText = ""
        val arr = picture.grayArray
        for (value in arr) {
            grayText += value
        }
        use {
            insert(tableName,
                "file_path" to picture.filePath,
                "size" to picture.size.toString(),
                "date_modified" to picture.dateModified.toString(),
                "gray_array_value" to grayText,
                "definition" to picture.definition.toString()
            )
        }
    }

    /**
     * Reads every row and filters in Kotlin, returning the first row whose path, size and date all
     * match, or null if none does.
     */
    fun findPicture(targetFilePath: String, fileSize: Long, dateModify: Long): Picture? {
        var picture: Picture? = null
        use {
            select(tableName)
                .exec {
                    while (moveToNext()) {
                        val path = getString(getColumnIndex("file_path"))
                        val size = getString(getColumnIndex("size"))
                        val modify = getString(getColumnIndex("date_modified"))
                        if (!targetFilePath.contentEquals(path))
                            continue
                        if (size.toLong() != fileSize)
                            continue
                        if (modify.toLong() != dateModify)
                            continue

                        val gray = getString(getColumnIndex("gray_array_value"))
                        val definition = getString(getColumnIndex("definition"))
                        val arr = IntArray(gray.length)
                        for (i in 0 until gray.length) {
                            // Subtracting one Char from another yields an Int, so '7' becomes 7.
                            arr[i] = gray[i] - '0'
                        }

                        val file = File(path)
                        var isScreenshots = false
                        // The screenshot flag is not stored. It is derived from the file's current
                        // folder, and a missing file counts as not a screenshot.
                        if (file.exists()) {
                            val folderName = file.parentFile.name
                            isScreenshots = folderName.contentEquals(PictureScanner.screenshotsFolder)
                        }
                        picture = Picture(
                            path,
                            size.toLong(),
                            modify.toLong(),
                            arr,
                            definition.toDouble(),
                            false,
                            isScreenshots,
                            false
                        )
                        break
                    }
                }
        }
        return picture
    }

    /**
     * Returns every cached row as a Picture. removeDeletedPictures uses this list to check each
     * file on disk.
     */
    fun loadAllPictures(): ArrayList<Picture> {
        val lst = ArrayList<Picture>()
        use {
            select(tableName)
                .exec {
                    while (moveToNext()) {
                        val path = getString(getColumnIndex("file_path"))
                        val size = getString(getColumnIndex("size"))
                        val modify = getString(getColumnIndex("date_modified"))
                        val gray = getString(getColumnIndex("gray_array_value"))
                        val definition = getString(getColumnIndex("definition"))
                        val arr = IntArray(gray.length)
                        for (i in 0 until gray.length) {
                            arr[i] = gray[i] - '0'
                        }
                        val file = File(path)
                        var isScreenshots = false
                        if (file.exists()) {
                            val folderName = file.parentFile.name
                            isScreenshots = folderName.contentEquals(PictureScanner.screenshotsFolder)
                        }

                        lst.add(Picture(path, size.toLong(), modify.toLong(), arr, definition.toDouble(), false, isScreenshots, false))
                    }
                }
        }
        return lst
    }

    /**
     * Rows are matched on the same toString text that insertPicture wrote, so a Picture read from
     * this table matches its own row, along with any other rows holding the same three values.
     */
    fun deletePicture(picture: Picture) {
        use {
            execSQL(
                "delete from $tableName where file_path = ? and size = ? and definition = ?",
                arrayOf(picture.filePath, picture.size.toString(), picture.definition.toString())
            )
        }
    }

    companion object {

        val tableName = "similar_pic"

        /**
         * Built on first access and shared afterwards.
         */
        val instance: PictureDbHelper by lazy { PictureDbHelper() }
    }
}
