/*
 * Inserts one ignore row for a package and reports the outcome through a shared LongRef, because
 * invoke itself returns Unit. A permanent ignore writes isIgnore 1; a temporary one writes
 * isIgnore 0 with its expiry. ScanDbHelper.updateIgnore creates the ref, runs this action and
 * reads the ref back. No existing row is updated, so repeated calls for the same package add more
 * rows.
 */
package com.albetix.clean.clean.residual;

import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.jetbrains.anko.db.DatabaseKt;

final class SetIgnoreAction implements Function1<SQLiteDatabase, Unit> {
    final boolean ignore;
    final long expireTime;
    /**
     * Out-parameter owned by updateIgnore and written once each time the action runs.
     */
    final Ref.LongRef rowId;
    final String pkgName;

    SetIgnoreAction(Ref.LongRef rowId, boolean ignore, String pkgName, long expireTime) {
        this.rowId = rowId;
        this.ignore = ignore;
        this.pkgName = pkgName;
        this.expireTime = expireTime;
    }

    @Override
    public Unit invoke(SQLiteDatabase database) {
        execSetIgnore(database);
        return Unit.INSTANCE;
    }

    public final void execSetIgnore(SQLiteDatabase database) {
        // rowId receives the new row id, or -1 when the insert fails. Permanent entries store expiry
        // "0" and disregard expireTime. Temporary ones store it as decimal text, e.g. 5000 becomes
        // "5000".
        this.rowId.element = this.ignore
                ? DatabaseKt.insert(database, ScanDbHelper.Companion.getIgnoreTableOf(ScanDbHelper.companion), new Pair[]{TuplesKt.to("pkgName", this.pkgName), TuplesKt.to("isIgnore", Integer.valueOf(1)), TuplesKt.to("expireTime", "0")})
                : DatabaseKt.insert(database, ScanDbHelper.Companion.getIgnoreTableOf(ScanDbHelper.companion), new Pair[]{TuplesKt.to("pkgName", this.pkgName), TuplesKt.to("isIgnore", Integer.valueOf(0)), TuplesKt.to("expireTime", this.expireTime + "")});
    }
}
