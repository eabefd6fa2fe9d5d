/*
 * Inserts one row into the category table holding the category's toString text, a path and a
 * package name. invoke returns the new row id, which SQLiteDatabase insert reports as -1 on
 * failure.
 */
package com.albetix.clean.clean.residual;

import android.database.sqlite.SQLiteDatabase;

import com.albetix.clean.clean.engine.model.ScanCategory;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.db.DatabaseKt;

final class InsertItemAction implements Function1<SQLiteDatabase, Long> {
    final ScanCategory category;
    final String path;
    final String pkgName;

    InsertItemAction(ScanCategory category, String path, String pkgName) {
        this.category = category;
        this.path = path;
        this.pkgName = pkgName;
    }

    @Override
    public Long invoke(SQLiteDatabase database) {
        return Long.valueOf(execInsertItem(database));
    }

    public final long execInsertItem(SQLiteDatabase database) {
        // The path may be null, because readRawScanList inserts seeded process lines with no path.
        return DatabaseKt.insert(database, ScanDbHelper.Companion.getCategoryTableOf(ScanDbHelper.companion), new Pair[]{TuplesKt.to("category", this.category.toString()), TuplesKt.to("path", this.path), TuplesKt.to("pkgName", this.pkgName)});
    }
}
