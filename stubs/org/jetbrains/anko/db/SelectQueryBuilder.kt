// Stand-in for Anko SQLite's org.jetbrains.anko.db.SelectQueryBuilder: a SELECT on one table
// with an optional WHERE clause, run by exec {}. Named {placeholders} in whereArgs become
// bound ? parameters.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class SelectQueryBuilder internal constructor(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<out String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    /**
     * Sets the WHERE clause. Each {name} in [select] is replaced by ? and bound to the value of the
     * pair with that name; a name with no pair is an error.
     */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        check(selection == null) { "The query already has a WHERE clause" }
        val values = args.toMap()
        val bound = ArrayList<String>()
        // Anko writes each value into the SQL text as a literal, with text in single quotes and
        // any ' doubled; this stub binds every value as a string ? parameter instead.
        selection = PLACEHOLDER.replace(select) { match ->
            val key = match.groupValues[1]
            if (!values.containsKey(key)) {
                throw IllegalStateException("No value given for {$key}")
            }
            bound.add(sqlArgument(values.getValue(key)))
            "?"
        }
        selectionArgs = bound.toTypedArray()
        return this
    }

    /** Runs the query and hands the cursor to [f]; the cursor is closed afterwards. */
    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(
            quoteIdentifier(tableName),
            if (columns.isEmpty()) null else Array(columns.size) { columns[it] },
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        try {
            return cursor.f()
        } finally {
            cursor.close()
        }
    }

    private companion object {
        val PLACEHOLDER = Regex("\\{([^{}]+)\\}")

        /** Booleans bind as 1/0, as SQLite stores them; everything else as its text. */
        fun sqlArgument(value: Any): String = when (value) {
            is Boolean -> if (value) "1" else "0"
            else -> value.toString()
        }
    }
}
