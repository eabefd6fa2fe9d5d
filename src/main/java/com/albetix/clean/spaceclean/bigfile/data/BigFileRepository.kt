/*
 * A SQLite helper from Anko over one table of name and path rows. Each method opens the database
 * inside use, so no caller holds a connection between calls. queryAll turns rows back into
 * ScanItems, addIgnoredPath inserts only after checking isExcluded, and removeIgnoredPath deletes
 * by path. The shared instance is built on the application context taken from CleanBooster.
 */
package com.albetix.clean.spaceclean.bigfile.data

import android.database.sqlite.SQLiteDatabase
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

/**
 * The big-file ignore list, kept in big_file.db. A file put on it (addIgnoredPath) is left out of
 * later large-file scans (isExcluded) until it is taken off again (removeIgnoredPath).
 */
class BigFileRepository(name: String = "big_file.db", version: Int = 1) :
    ManagedSQLiteOpenHelper(CleanBooster.context, name, null, version) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {
            // The second argument, true, skips creation when the table already exists. id is an
            // auto-increment key. path has no unique constraint, so only the check in
            // addIgnoredPath keeps duplicates out.
            it.createTable(
                tableName, true,
                "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "name" to TEXT,
                "path" to TEXT
            )
        }
    }

    /**
     * Empty: with version 1 there is nothing to migrate, and a higher version would keep the old
     * table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    /**
     * The ignored files as large-file items with name and path; the size is not stored, callers
     * read it from disk.
     */
    val scanResults: ArrayList<ScanItem>
        get() = queryAll()

    fun queryAll(): ArrayList<ScanItem> {
        val lst = ArrayList<ScanItem>()
        use {
            select(tableName)
                .exec {
                    while (moveToNext()) {
                        val item = ScanItem()
                        // Columns are looked up by name, so their order in the table does not
                        // matter. Only name, path and category are set on each item.
                        item.name = getString(getColumnIndex("name"))
                        item.path = getString(getColumnIndex("path"))
                        item.category = ScanCategory.CATEGORY_LARGE_FILE
                        lst.add(item)
                    }
                }
        }
        return lst
    }

    /**
     * Puts the file on the ignore list; a path already on it is not added twice.
     */
    fun addIgnoredPath(name: String, path: String) {
        use {
            // Duplicates are judged by the exact path string, not the name. A second call for the
            // same path with a new name keeps the old name.
            if (!isExcluded(path)) {
                insert(tableName, "name" to name, "path" to path)
            }
        }
    }

    fun removeIgnoredPath(path: String) {
        use {
            // Deletes every row with this exact path; a path not on the list deletes nothing.
            delete(tableName, "path = ?", arrayOf(path))
        }
    }

    fun isExcluded(path: String): Boolean {
        return use {
            // whereArgs fills the {path} placeholder with the given value, and count is the number
            // of matching rows.
            select(tableName)
                .whereArgs("path = {path}", "path" to path)
                .exec { count > 0 }
        }
    }

    companion object {

        /**
         * Shared by the create, select, insert and delete calls. onCreate runs only for a new
         * database, so renaming the table would strand existing rows in the old one.
         */
        val tableName = "big_file_ignore"

        /**
         * One shared repository, created on first access.
         */
        val instance: BigFileRepository by lazy { BigFileRepository() }
    }
}
