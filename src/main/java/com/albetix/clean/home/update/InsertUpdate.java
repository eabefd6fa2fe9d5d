/*
 * Inserts one UpdateItem as a new row of the update table when run as a one-argument function on a
 * SQLiteDatabase, and returns the new row id boxed as a Long.
 */
package com.albetix.clean.home.update;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.TuplesKt;

final class InsertUpdate extends Lambda implements Function1 {
   final UpdateItem item;

   @Override
   public Object invoke(Object arg) {
      return Long.valueOf(this.insertInto((SQLiteDatabase)arg));
   }

   public final long insertInto(SQLiteDatabase db) {
      Intrinsics.checkParameterIsNotNull(db, "$receiver");
      String table = UpdateStore.Companion.tableNameOf(UpdateStore.companion);
      // The id column is left out so SQLite assigns it through AUTOINCREMENT, and each key must
      // match a column name created in UpdateStore.onCreate.
      Pair[] values = new Pair[]{TuplesKt.to("type", this.item.getType()), TuplesKt.to("title", this.item.getTitle()), TuplesKt.to("icon_url", this.item.getIconUrl()), TuplesKt.to("version", this.item.getVersion()), TuplesKt.to("desc", this.item.getDesc()), TuplesKt.to("bt_text", this.item.getBtText()), TuplesKt.to("bt_url", this.item.getBtUrl()), TuplesKt.to("is_mandatory", this.item.getIsMandatory()), TuplesKt.to("has_shown", this.item.getHasShown()), TuplesKt.to("priority", this.item.getPriority())};
      // Anko's insert returns the new row id, or -1 when the insert fails.
      return org.jetbrains.anko.db.DatabaseKt.insert(db, table, values);
   }

   InsertUpdate(UpdateItem item) {
      super(1);
      this.item = item;
   }
}
