/*
 * Stores update items in the table config of the SQLite file push_config.db and offers read and
 * write calls on it. Each public call wraps one of the query or insert functions and hands it to
 * use from BaseDbHelper. Results come back through a list or Ref object that the call creates and
 * then returns. One shared instance is built lazily, under a lock, on the first
 * Companion.getInstance call.
 */
package com.albetix.clean.home.update;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.matrix.framework.db.BaseDbHelper;
import com.albetix.clean.base.CleanBooster;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.db.SqlTypesKt;

public final class UpdateStore extends BaseDbHelper {

    public static final class Companion {
        /**
         * A reflective handle on the instance property, which is backed by lazyInstance.
         */
        static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UpdateStore.Companion.class), "instance", "getInstance()Lcom/albetix/clean/home/update/UpdateStore;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static route to the table name for the query classes; it reads the tableName field,
         * which the static block sets.
         */
        public static final String tableNameOf(UpdateStore.Companion owner) {
            return owner.getTableName();
        }

        private final String getTableName() {
            return UpdateStore.getTableName();
        }

        public final UpdateStore getInstance() {
            // The first call builds the store through UpdateDbHelperFactory, and later calls
            // return that same object.
            Lazy lazy = UpdateStore.getLazyInstance();
            return (UpdateStore)lazy.getValue();
        }
    }

    public UpdateStore() {
        super("push_config.db", CleanBooster.getContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if(db != null) {
            String table = Companion.tableNameOf(companion);
            boolean ifNotExists = true;
            // id is an autoincrementing primary key; the other columns match the keys that
            // InsertUpdate writes and that the readers look up by name.
            Pair[] columns = new Pair[]{TuplesKt.to("id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getNOT_NULL()).plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("type", SqlTypesKt.getTEXT()), TuplesKt.to("title", SqlTypesKt.getTEXT()), TuplesKt.to("icon_url", SqlTypesKt.getTEXT()), TuplesKt.to("version", SqlTypesKt.getTEXT()), TuplesKt.to("desc", SqlTypesKt.getTEXT()), TuplesKt.to("bt_text", SqlTypesKt.getTEXT()), TuplesKt.to("bt_url", SqlTypesKt.getTEXT()), TuplesKt.to("is_mandatory", SqlTypesKt.getINTEGER()), TuplesKt.to("has_shown", SqlTypesKt.getINTEGER()), TuplesKt.to("priority", SqlTypesKt.getINTEGER())};
            // With ifNotExists set to true, onUpgrade can call this again without failing on a
            // table that already exists.
            org.jetbrains.anko.db.DatabaseKt.createTable(db, table, ifNotExists, columns);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statement is skipped for a table that already exists, so an upgrade does not
        // add new columns to it.
        if(oldVersion < newVersion && db != null) {
            // Creates the table with all its columns, as onCreate does, if it is missing.
            this.onCreate(db);
        }

    }

    /**
     * Returns 0 when no row has the type, because the reference starts at 0 and the reader writes
     * to it only when a row exists.
     */
    public final int getMandatory(String type) {
        Ref.IntRef mandatoryRef = new Ref.IntRef();
        mandatoryRef.element = 0;
        this.use(new QueryMandatory(type, mandatoryRef));
        return mandatoryRef.element;
    }

    /**
     * Only rows whose has_shown is 0 are returned, as filtered by QueryAll.
     */
    public final List<UpdateItem> getAllUpdates() {
        ArrayList list = new ArrayList();

        this.use(new QueryAll(list));
        return (List)list;
    }

    /**
     * Returns null when no row has the type; when several rows match, it returns the last one
     * read.
     */
    public final UpdateItem getByType(String type) {
        Ref.ObjectRef itemRef = new Ref.ObjectRef();
        itemRef.element = null;
        this.use(new QueryByType(type, itemRef));
        return (UpdateItem)itemRef.element;
    }

    /**
     * Adds a row without removing older rows of the same type, so repeated inserts leave
     * duplicates, which getByType and getMandatory settle by taking the last row read.
     */
    public final void insert(UpdateItem item) {
        this.use(new InsertUpdate(item));
    }

    /**
     * Unlike insert, this first removes every row of the item's type, so after a replace of type X
     * only the new row of type X remains from this call.
     */
    public final void replace(final UpdateItem item) {
        this.use(new UpdateStore.DeleteThenInsert(item));
    }

    private final class DeleteThenInsert extends Lambda implements Function1 {
        final UpdateItem item;

        @Override
        public Object invoke(Object arg) {
            this.deleteThenInsert((SQLiteDatabase)arg);
            return Unit.INSTANCE;
        }

        public final void deleteThenInsert(SQLiteDatabase db) {
            Intrinsics.checkParameterIsNotNull(db, "$receiver");
            // Rows are matched on type, bound as a ? argument; the insert that follows goes
            // through insert, and so through a second use call.
            db.delete(UpdateStore.Companion.tableNameOf(UpdateStore.companion), "type=?", new String[]{this.item.getType()});
            UpdateStore.this.insert(this.item);
        }

        DeleteThenInsert(UpdateItem item) {
            super(1);
            this.item = item;
        }
    }

    private static String tableName;
    public static final UpdateStore.Companion companion;
    /**
     * SYNCHRONIZED mode makes concurrent first callers share one UpdateStore. This initializer
     * runs before the static block, but the store is built only on getValue, and by then the
     * static block has set tableName.
     */
    private static final Lazy lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, UpdateDbHelperFactory.INSTANCE);

    public static final Lazy getLazyInstance() {
        return lazyInstance;
    }

    public static final String getTableName() {
        return tableName;
    }

    static {
        // All table access reads this one name, so it is the only place that sets the table name.
        tableName = "config";
        companion = new UpdateStore.Companion(null);
    }
}
