/*
 * Reads every row of the ignore table, with no filter, into a list the caller supplies. invoke
 * runs the select. The inner cursor action walks the rows, turns isIgnore 1 into true and any
 * other value into false, and parses the text expiry as a long. ScanDbHelper.loadIgnoreItems owns
 * the list and prunes expired temporary rows from it afterwards.
 */
package com.albetix.clean.clean.residual;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.db.DatabaseKt;

final class LoadIgnoreAction implements Function1<SQLiteDatabase, Unit> {
    /**
     * Filled in place by the cursor action and shared with the caller that created this action.
     */
    final ArrayList<IgnoreItem> items;

    LoadIgnoreAction(ArrayList<IgnoreItem> items) {
        this.items = items;
    }

    @Override
    public Unit invoke(SQLiteDatabase database) {
        readIgnoreItems(database);
        return Unit.INSTANCE;
    }

    public final void readIgnoreItems(SQLiteDatabase database) {
        DatabaseKt.select(database, ScanDbHelper.Companion.getIgnoreTableOf(ScanDbHelper.companion)).exec(new ReadIgnoreCursorAction());
    }

    final class ReadIgnoreCursorAction implements Function1<Cursor, Unit> {
        ReadIgnoreCursorAction() {
        }

        @Override
        public Unit invoke(Cursor cursor) {
            readIgnoreCursor(cursor);
            return Unit.INSTANCE;
        }

        public final void readIgnoreCursor(Cursor cursor) {
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                boolean ignore = true;
                if (cursor.getInt(cursor.getColumnIndex("isIgnore")) != 1) {
                    ignore = false;
                }
                String expireTime = cursor.getString(cursor.getColumnIndex("expireTime"));
                // Long.parseLong throws on a null or non-numeric expireTime. SetIgnoreAction
                // writes decimal text in both of its branches, for example "0" for a permanent
                // entry.
                items.add(new IgnoreItem(pkgName, ignore, Long.parseLong(expireTime)));
            }
        }
    }
}
