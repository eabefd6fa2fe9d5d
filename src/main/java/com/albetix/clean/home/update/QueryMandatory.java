/*
 * Reads the is_mandatory flag of the stored row for one type into a shared Ref.IntRef.
 * UpdateStore.getMandatory sets the reference to 0 first, so a type with no row yields 0.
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

final class QueryMandatory extends Lambda implements Function1 {
   final String type;
   final Ref.IntRef ref;

   @Override
   public Object invoke(Object arg) {
      this.queryMandatory((SQLiteDatabase)arg);
      return Unit.INSTANCE;
   }

   public final void queryMandatory(SQLiteDatabase db) {
      Intrinsics.checkParameterIsNotNull(db, "$receiver");
      // The type value is bound by name into the {type} placeholder of the where string.
      Pair[] args = new Pair[]{TuplesKt.to("type", this.type)};
      String where = "type = {type}";

      final class MandatoryReader extends Lambda implements Function1 {
         @Override
         public Object invoke(Object arg) {
            this.read((Cursor)arg);
            return Unit.INSTANCE;
         }

         public final void read(Cursor cursor) {
            Intrinsics.checkParameterIsNotNull(cursor, "$receiver");

            while(cursor.moveToNext()) {
               // Each matching row overwrites the value, so the last row read decides the result;
               // rows with flags 0 and then 1 give 1.
               QueryMandatory.this.ref.element = cursor.getInt(cursor.getColumnIndex("is_mandatory"));
            }

         }

         MandatoryReader() {
            super(1);
         }
      }
      Function1 reader = new MandatoryReader();
      org.jetbrains.anko.db.DatabaseKt.select(db, UpdateStore.Companion.tableNameOf(UpdateStore.companion)).whereArgs(where, args).exec(reader);
   }

   QueryMandatory(String type, Ref.IntRef ref) {
      super(1);
      this.type = type;
      this.ref = ref;
   }
}
