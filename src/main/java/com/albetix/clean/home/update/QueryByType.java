package com.albetix.clean.home.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import b.e.b.j;
import b.e.b.k;
import b.e.b.o;
import b.n;
import b.r;

/**
 * Loads the row for one type into ref. When no row matches, ref keeps the value the caller gave
 * it, which is null from getByType.
 */
final class QueryByType extends k implements b.e.a.b_2 {
   final String $type;
   final o.d ref;

   @Override
   public Object a(Object arg) {
      this.queryByType((SQLiteDatabase)arg);
      return r.a;
   }

   public final void queryByType(SQLiteDatabase $receiver) {
      j.b($receiver, "$receiver");
      b.k[] args = new b.k[]{n.a("type", this.$type)};
      String where = "type = {type}";

      // Keeps the last matching row in the shared reference.
      final class ItemReader extends k implements b.e.a.b_2 {
         @Override
         public Object a(Object arg) {
            this.read((Cursor)arg);
            return r.a;
         }

         /**
          * Walks every row the query returned, so ref ends up with the last one.
          */
         public final void read(Cursor $receiver) {
            j.b($receiver, "$receiver");

            // A fresh item is made for each row, so fields from an earlier row never carry over
            // into the result.
            while($receiver.moveToNext()) {
               o.d result = QueryByType.this.ref;
               UpdateItem created = new UpdateItem();
               result.a = (UpdateItem)created;
               UpdateItem item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setType($receiver.getString($receiver.getColumnIndex("type")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setTitle($receiver.getString($receiver.getColumnIndex("title")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setIconUrl($receiver.getString($receiver.getColumnIndex("icon_url")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setVersion($receiver.getString($receiver.getColumnIndex("version")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setDesc($receiver.getString($receiver.getColumnIndex("desc")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setBtText($receiver.getString($receiver.getColumnIndex("bt_text")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setBtUrl($receiver.getString($receiver.getColumnIndex("bt_url")));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setIsMandatory(Integer.valueOf($receiver.getInt($receiver.getColumnIndex("is_mandatory"))));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setHasShown(Integer.valueOf($receiver.getInt($receiver.getColumnIndex("has_shown"))));
               }

               item = (UpdateItem)QueryByType.this.ref.a;
               if(item != null) {
                  item.setPriority(Integer.valueOf($receiver.getInt($receiver.getColumnIndex("priority"))));
               }
            }

         }

         ItemReader() {
            super(1);
         }
      }
      b.e.a.b_2 reader = new ItemReader();
      // Limits the query to rows whose type equals $type, bound through the args entry of the same
      // name.
      org.jetbrains.anko.db.DatabaseKt.select($receiver, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryByType(String type, o.d ref) {
      super(1);
      this.$type = type;
      this.ref = ref;
   }
}
