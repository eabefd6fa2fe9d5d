/*
 * Reads every update row not yet shown into a list that the caller supplies.
 * UpdateStore.getAllUpdates creates the list, runs this function on its database and returns the
 * same list once it is filled. The nested reader turns each cursor row into an UpdateItem.
 */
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

final class QueryAll extends Lambda implements Function1 {
   /**
    * Shared with the caller and only appended to, never cleared here, so the caller sees every
    * item added during the query.
    */
   final ArrayList list;

   @Override
   public Object invoke(Object arg) {
      this.queryAll((SQLiteDatabase)arg);
      return Unit.INSTANCE;
   }

   public final void queryAll(SQLiteDatabase db) {
      Intrinsics.checkParameterIsNotNull(db, "$receiver");
      // A has_shown value of 0 selects rows not yet marked as shown; UpdatePresenter.loadUpdate
      // stores 1, so an item that has been shown drops out of later results.
      Pair[] args = new Pair[]{TuplesKt.to("has_shown", Integer.valueOf(0))};
      // Anko's whereArgs fills the {has_shown} placeholder with the value bound under that name in
      // args.
      String where = "has_shown = {has_shown}";

      final class ItemsReader extends Lambda implements Function1 {
         @Override
         public Object invoke(Object arg) {
            this.read((Cursor)arg);
            return Unit.INSTANCE;
         }

         public final void read(Cursor cursor) {
            Intrinsics.checkParameterIsNotNull(cursor, "$receiver");

            // Rows are appended in cursor order; with no matching rows the list is left as it was.
            while(cursor.moveToNext()) {
               UpdateItem item = new UpdateItem();
               item.setType(cursor.getString(cursor.getColumnIndex("type")));
               item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
               item.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
               item.setVersion(cursor.getString(cursor.getColumnIndex("version")));
               item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
               item.setBtText(cursor.getString(cursor.getColumnIndex("bt_text")));
               item.setBtUrl(cursor.getString(cursor.getColumnIndex("bt_url")));
               // Integer columns are read with getInt and boxed, so the item's flags and priority
               // hold Integer values.
               item.setIsMandatory(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("is_mandatory"))));
               item.setHasShown(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("has_shown"))));
               item.setPriority(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("priority"))));
               QueryAll.this.list.add(item);
            }

         }

         ItemsReader() {
            super(1);
         }
      }
      Function1 reader = new ItemsReader();
      org.jetbrains.anko.db.DatabaseKt.select(db, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryAll(ArrayList list) {
      super(1);
      this.list = list;
   }
}
