// Stand-in for Anko SQLite's org.jetbrains.anko.db database helpers (file class DatabaseKt):
// ManagedSQLiteOpenHelper with use {}, and the SQLiteDatabase extensions createTable, insert,
// select and transaction. Values always reach SQLite as bound parameters or ContentValues.
@file:JvmName("DatabaseKt")

package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An SQLiteOpenHelper that keeps one database open while any [use] block runs, on any thread,
 * and closes it when the last one ends. Blocks may nest.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var openCount = 0
    private var database: SQLiteDatabase? = null

    /** Runs [f] on the open writable database and returns its result. */
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = acquire()
        try {
            return db.f()
        } finally {
            release()
        }
    }

    @Synchronized
    private fun acquire(): SQLiteDatabase {
        val db = database ?: writableDatabase
        database = db
        openCount++
        return db
    }

    @Synchronized
    private fun release() {
        openCount--
        if (openCount == 0) {
            database?.close()
            database = null
        }
    }
}

/** Quotes an identifier for SQL text: `name`, with any backtick doubled. */
internal fun quoteIdentifier(name: String): String = "`" + name.replace("`", "``") + "`"

/** Creates [tableName] with the given (column name, type) pairs. */
fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    // Column names are backtick-quoted here, unlike Anko, which writes them into CREATE TABLE
    // unquoted and quotes only the table name.
    val definitions = columns.joinToString(", ") { (column, type) -> quoteIdentifier(column) + " " + type.render() }
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNotExistsText${quoteIdentifier(tableName)}($definitions)")
}

/** Inserts one row of (column name, value) pairs; returns the row id, or -1 on error. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

/** Runs [code] in a transaction, committed only when [code] returns normally. */
fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        // Anko also catches its own TransactionAbortException here and ends the transaction
        // without committing or rethrowing; this stub has no such exception, so anything thrown by
        // code rolls back and propagates.
        code()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/** Starts a query on [tableName]; with no [columns], all columns are read. */
fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, columns)

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val contentValues = ContentValues()
    for ((column, value) in this) {
        when (value) {
            null -> contentValues.putNull(column)
            is Boolean -> contentValues.put(column, value)
            is Byte -> contentValues.put(column, value)
            is ByteArray -> contentValues.put(column, value)
            is Short -> contentValues.put(column, value)
            is Int -> contentValues.put(column, value)
            is Long -> contentValues.put(column, value)
            is Float -> contentValues.put(column, value)
            is Double -> contentValues.put(column, value)
            is String -> contentValues.put(column, value)
            else -> throw IllegalArgumentException("Unsupported value type for column $column: ${value.javaClass.name}")
        }
    }
    return contentValues
}
