package com.albetix.clean.home.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import b.e.b.j;
import b.e.b.k;
import b.n;
import b.r;

import java.util.ArrayList;

/**
 * Appends each unshown row to the caller's list and keeps any entries already in it.
 */
final class QueryAll extends k implements b.e.a.b_2 {
   final ArrayList list;

   @Override
   public Object a(Object arg) {
      this.queryAll((SQLiteDatabase)arg);
      return r.a;
   }

   public final void queryAll(SQLiteDatabase $receiver) {
      j.b($receiver, "$receiver");
      // Rows with has_shown 1, as set by UpdatePresenter.loadUpdate, are left out, so an update
      // already shown is not offered again.
      b.k[] args = new b.k[]{n.a("has_shown", Integer.valueOf(0))};
      String where = "has_shown = {has_shown}";

      final class ItemsReader extends k implements b.e.a.b_2 {
         @Override
         public Object a(Object arg) {
            this.read((Cursor)arg);
            return r.a;
         }

         public final void read(Cursor $receiver) {
            j.b($receiver, "$receiver");

            while($receiver.moveToNext()) {
               // Each row gets its own UpdateItem. All ten data columns are copied; id is not.
               UpdateItem item = new UpdateItem();
               item.setType($receiver.getString($receiver.getColumnIndex("type")));
               item.setTitle($receiver.getString($receiver.getColumnIndex("title")));
               item.setIconUrl($receiver.getString($receiver.getColumnIndex("icon_url")));
               item.setVersion($receiver.getString($receiver.getColumnIndex("version")));
               item.setDesc($receiver.getString($receiver.getColumnIndex("desc")));
               item.setBtText($receiver.getString($receiver.getColumnIndex("bt_text")));
               item.setBtUrl($receiver.getString($receiver.getColumnIndex("bt_url")));
               item.setIsMandatory(Integer.valueOf($receiver.getInt($receiver.getColumnIndex("is_mandatory"))));
               item.setHasShown(Integer.valueOf($receiver.getInt($receiver.getColumnIndex("has_shown"))));
               item.setPriority(Integer.valueOf($receiver.getInt($receiver.getColumnIndex("priority"))));
               QueryAll.this.list.add(item);
            }

         }

         ItemsReader() {
            super(1);
         }
      }
      b.e.a.b_2 reader = new ItemsReader();
      org.jetbrains.anko.db.DatabaseKt.select($receiver, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryAll(ArrayList list) {
      super(1);
      this.list = list;
   }
}
