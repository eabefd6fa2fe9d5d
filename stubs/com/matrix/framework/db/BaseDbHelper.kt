// Stub: stands in for the framework's SQLite helper base class (com.matrix.framework.db.BaseDbHelper):
// Anko's ManagedSQLiteOpenHelper (its use { } shares one open database) on the app context.
package com.matrix.framework.db

import android.content.Context
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper

/** Schema version of every helper's database (all are at version 1). */
private const val DATABASE_VERSION = 1

/**
 * Database file [name] in the app's database folder, at schema version [DATABASE_VERSION].
 * Subclasses implement onCreate and onUpgrade.
 */
abstract class BaseDbHelper(name: String, context: Context) :
    ManagedSQLiteOpenHelper(context.applicationContext ?: context, name, null, DATABASE_VERSION)
