// Stub: stands in for the framework's SQLite helper base class, which callers reach as
// com.matrix.framework.db.BaseDbHelper and com.matrix.framework.db.DbHelper. One class here:
// a SQLiteOpenHelper with a use { } block that opens the database and closes it again when the
// last concurrent user is done.
package com.matrix.framework.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Schema version of every helper's database (all are at version 1). */
private const val DATABASE_VERSION = 1

/**
 * Database file [name] in the app's database folder, at schema version [DATABASE_VERSION].
 * Subclasses implement onCreate and onUpgrade.
 */
abstract class BaseDbHelper(name: String, context: Context) :
    SQLiteOpenHelper(context.applicationContext ?: context, name, null, DATABASE_VERSION) {

    private val lock = Any()
    private var openCount = 0
    private var database: SQLiteDatabase? = null

    /**
     * Runs [block] on the writable database and returns its result. Nested and concurrent calls
     * share one open database; it is closed when the outermost/last call ends.
     */
    fun <T> use(block: SQLiteDatabase.() -> T): T {
        val db = open()
        try {
            return db.block()
        } finally {
            release()
        }
    }

    private fun open(): SQLiteDatabase = synchronized(lock) {
        openCount++
        val current = database
        if (current != null && current.isOpen) {
            current
        } else {
            try {
                writableDatabase.also { database = it }
            } catch (e: RuntimeException) {
                openCount--
                throw e
            }
        }
    }

    private fun release() = synchronized(lock) {
        openCount--
        if (openCount == 0) {
            database?.close()
            database = null
        }
    }
}
