package com.albetix.clean.home.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import b.e.b.j;
import b.e.b.k;
import b.e.b.o;
import b.n;
import b.r;

/**
 * Reads only is_mandatory for the given type into ref. ref keeps its start value, 0 from
 * getMandatory, when nothing matches.
 */
final class QueryMandatory extends k implements b.e.a.b_2 {
   final String $type;
   final o.b_2 ref;

   @Override
   public Object a(Object arg) {
      this.queryMandatory((SQLiteDatabase)arg);
      return r.a;
   }

   public final void queryMandatory(SQLiteDatabase $receiver) {
      j.b($receiver, "$receiver");
      b.k[] args = new b.k[]{n.a("type", this.$type)};
      String where = "type = {type}";

      final class MandatoryReader extends k implements b.e.a.b_2 {
         @Override
         public Object a(Object arg) {
            this.read((Cursor)arg);
            return r.a;
         }

         public final void read(Cursor $receiver) {
            j.b($receiver, "$receiver");

            // Each matching row overwrites the result, so the last row read decides.
            while($receiver.moveToNext()) {
               o.b_2 result = QueryMandatory.this.ref;
               int mandatory = $receiver.getInt($receiver.getColumnIndex("is_mandatory"));
               result.a = mandatory;
            }

         }

         MandatoryReader() {
            super(1);
         }
      }
      b.e.a.b_2 reader = new MandatoryReader();
      org.jetbrains.anko.db.DatabaseKt.select($receiver, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryMandatory(String type, o.b_2 ref) {
      super(1);
      this.$type = type;
      this.ref = ref;
   }
}
