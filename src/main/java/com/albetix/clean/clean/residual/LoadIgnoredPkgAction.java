/*
 * Collects the package names of permanent ignore rows (isIgnore = 1) into a list the caller
 * supplies. The outer action runs the filtered select, and the inner cursor action appends each
 * pkgName in row order. A package with several permanent rows appears that many times, since
 * nothing removes duplicates.
 */
package com.albetix.clean.clean.residual;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.db.DatabaseKt;

final class LoadIgnoredPkgAction implements Function1<SQLiteDatabase, Unit> {
    final ArrayList<String> pkgs;

    final class ReadIgnoredPkgCursorAction implements Function1<Cursor, Unit> {
        ReadIgnoredPkgCursorAction() {
        }

        @Override
        public Unit invoke(Cursor cursor) {
            readPkgCursor(cursor);
            return Unit.INSTANCE;
        }

        public final void readPkgCursor(Cursor cursor) {
            while (cursor.moveToNext()) {
                pkgs.add(cursor.getString(cursor.getColumnIndex("pkgName")));
            }
        }
    }

    LoadIgnoredPkgAction(ArrayList<String> pkgs) {
        this.pkgs = pkgs;
    }

    @Override
    public Unit invoke(SQLiteDatabase database) {
        readIgnoredPkgs(database);
        return Unit.INSTANCE;
    }

    public final void readIgnoredPkgs(SQLiteDatabase database) {
        // Temporary rows are skipped whatever their expiry, so the result does not depend on
        // loadIgnoreItems having pruned them first.
        DatabaseKt.select(database, ScanDbHelper.Companion.getIgnoreTableOf(ScanDbHelper.companion)).whereArgs("isIgnore = 1").exec(new ReadIgnoredPkgCursorAction());
    }
}
