/*
 * Looks up the stored update row for one type and returns it through a shared Ref.ObjectRef.
 * UpdateStore.getByType sets the reference to null, runs this function on its database and returns
 * whatever the nested reader left in it. The result is therefore null when no row has that type.
 */
package com.albetix.clean.home.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

final class QueryByType extends Lambda implements Function1 {
   final String type;
   /**
    * Written by the reader; the caller reads element only after the query has run.
    */
   final Ref.ObjectRef ref;

   @Override
   public Object invoke(Object arg) {
      this.queryByType((SQLiteDatabase)arg);
      return Unit.INSTANCE;
   }

   public final void queryByType(SQLiteDatabase db) {
      Intrinsics.checkParameterIsNotNull(db, "$receiver");
      // The type value is bound by name into the {type} placeholder of the where string.
      Pair[] args = new Pair[]{TuplesKt.to("type", this.type)};
      String where = "type = {type}";

      // Keeps the last matching row in the shared reference.
      final class ItemReader extends Lambda implements Function1 {
         @Override
         public Object invoke(Object arg) {
            this.read((Cursor)arg);
            return Unit.INSTANCE;
         }

         public final void read(Cursor cursor) {
            Intrinsics.checkParameterIsNotNull(cursor, "$receiver");

            while(cursor.moveToNext()) {
               // Each row gets a fresh UpdateItem, so with two rows of the same type the first
               // item is discarded and the second is returned whole rather than merged.
               QueryByType.this.ref.element = new UpdateItem();
               UpdateItem item = (UpdateItem)QueryByType.this.ref.element;
               // Each field is copied from the column of the same name, and ref.element is read
               // again before each setter, so every value lands on the item just created for this
               // row.
               if(item != null) {
                  item.setType(cursor.getString(cursor.getColumnIndex("type")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setVersion(cursor.getString(cursor.getColumnIndex("version")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setBtText(cursor.getString(cursor.getColumnIndex("bt_text")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setBtUrl(cursor.getString(cursor.getColumnIndex("bt_url")));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  // The is_mandatory, has_shown and priority columns are read as ints and boxed,
                  // while the other columns are read as strings.
                  item.setIsMandatory(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("is_mandatory"))));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setHasShown(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("has_shown"))));
               }

               item = (UpdateItem)QueryByType.this.ref.element;
               if(item != null) {
                  item.setPriority(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("priority"))));
               }
            }

         }

         ItemReader() {
            super(1);
         }
      }
      Function1 reader = new ItemReader();
      // Limits the query to rows whose type equals type, bound through the args entry of the same
      // name.
      org.jetbrains.anko.db.DatabaseKt.select(db, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryByType(String type, Ref.ObjectRef ref) {
      super(1);
      this.type = type;
      this.ref = ref;
   }
}
