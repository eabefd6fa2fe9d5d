package com.albetix.clean.home.update;

import android.database.sqlite.SQLiteDatabase;

import b.e.b.j;
import b.e.b.k;
import b.n;

/**
 * Writes one UpdateItem as a new row and returns the insert result as a Long.
 */
final class InsertUpdate extends k implements b.e.a.b_2 {
   final UpdateItem $item;

   @Override
   public Object a(Object arg) {
      return Long.valueOf(this.insertInto((SQLiteDatabase)arg));
   }

   public final long insertInto(SQLiteDatabase $receiver) {
      j.b($receiver, "$receiver");
      String table = UpdateStore.Companion.tableNameOf(UpdateStore.companion);
      // Every column from onCreate except id is set here. The keys must keep matching those column
      // names.
      b.k[] values = new b.k[]{n.a("type", this.$item.getType()), n.a("title", this.$item.getTitle()), n.a("icon_url", this.$item.getIconUrl()), n.a("version", this.$item.getVersion()), n.a("desc", this.$item.getDesc()), n.a("bt_text", this.$item.getBtText()), n.a("bt_url", this.$item.getBtUrl()), n.a("is_mandatory", this.$item.getIsMandatory()), n.a("has_shown", this.$item.getHasShown()), n.a("priority", this.$item.getPriority())};
      return org.jetbrains.anko.db.DatabaseKt.insert($receiver, table, values);
   }

   InsertUpdate(UpdateItem item) {
      super(1);
      this.$item = item;
   }
}
