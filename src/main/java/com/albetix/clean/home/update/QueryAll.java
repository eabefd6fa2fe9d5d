package com.albetix.clean.home.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.ArrayList;

/**
 * Appends each unshown row to the caller's list and keeps any entries already in it.
 */
final class QueryAll extends Lambda implements Function1 {
   final ArrayList list;

   @Override
   public Object invoke(Object arg) {
      this.queryAll((SQLiteDatabase)arg);
      return Unit.INSTANCE;
   }

   public final void queryAll(SQLiteDatabase $receiver) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      // Rows with has_shown 1, as set by UpdatePresenter.loadUpdate, are left out, so an update
      // already shown is not offered again.
      Pair[] args = new Pair[]{TuplesKt.to("has_shown", Integer.valueOf(0))};
      String where = "has_shown = {has_shown}";

      final class ItemsReader extends Lambda implements Function1 {
         @Override
         public Object invoke(Object arg) {
            this.read((Cursor)arg);
            return Unit.INSTANCE;
         }

         public final void read(Cursor $receiver) {
            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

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
      Function1 reader = new ItemsReader();
      org.jetbrains.anko.db.DatabaseKt.select($receiver, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryAll(ArrayList list) {
      super(1);
      this.list = list;
   }
}
