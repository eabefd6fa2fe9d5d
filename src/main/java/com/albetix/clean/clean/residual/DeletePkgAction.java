/*
 * Deletes every ignore-table row whose pkgName equals the given package, permanent and temporary
 * alike. ScanDbHelper.deleteIgnore passes an instance to use.
 */
package com.albetix.clean.clean.residual;

import android.database.sqlite.SQLiteDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class DeletePkgAction implements Function1<SQLiteDatabase, Unit> {
    final String pkgName;

    DeletePkgAction(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public Unit invoke(SQLiteDatabase database) {
        execDeletePkg(database);
        return Unit.INSTANCE;
    }

    public final void execDeletePkg(SQLiteDatabase database) {
        // The package name is bound as a ? argument rather than spliced into the SQL text, so
        // quotes in it need no escaping.
        database.execSQL("delete from " + ScanDbHelper.Companion.getIgnoreTableOf(ScanDbHelper.companion) + " where pkgName = ?", new Object[]{this.pkgName});
    }
}
