package com.albetix.clean.home.update;

import android.database.sqlite.SQLiteDatabase;

import b.e.b.g;
import b.e.b.j;
import b.e.b.o;
import b.e.b.p;
import b.e_2;
import b.f_2;
import b.g.e;
import b.h_2;
import b.k;
import b.n;
import b.r;

import com.matrix.framework.db.BaseDbHelper;
import com.albetix.clean.base.CleanBooster;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.db.SqlTypesKt;

/**
 * Keeps update entries in the "config" table of push_config.db. Each public method hands a
 * callback class to use and reads back what that callback wrote.
 */
public final class UpdateStore extends BaseDbHelper {

    public static final class Companion {
        static final e[] delegatedProperties = new e[]{(e) p.a(new b.e.b.n(p.a(UpdateStore.Companion.class), "instance", "getInstance()Lcom/albetix/clean/home/update/UpdateDBHelper;"))};

        private Companion() {
        }

        public Companion(g marker) {
            this();
        }

        public static final String tableNameOf(UpdateStore.Companion owner) {
            return owner.getTableName();
        }

        private final String getTableName() {
            return UpdateStore.getTableName();
        }

        /**
         * Returns the object held by lazyInstance, which UpdateDbHelperFactory builds.
         */
        public final UpdateStore getInstance() {
            e_2 lazy = UpdateStore.getLazyInstance();
            e property = delegatedProperties[0];
            return (UpdateStore)lazy.a();
        }
    }

    public UpdateStore() {
        super("push_config.db", CleanBooster.companion.getInstance().getContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if(db != null) {
            String table = Companion.tableNameOf(companion);
            boolean ifNotExists = true;
            // These column names must match the keys written by InsertUpdate and read by the query
            // classes.
            k[] columns = new k[]{n.a("id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getNOT_NULL()).plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), n.a("type", SqlTypesKt.getTEXT()), n.a("title", SqlTypesKt.getTEXT()), n.a("icon_url", SqlTypesKt.getTEXT()), n.a("version", SqlTypesKt.getTEXT()), n.a("desc", SqlTypesKt.getTEXT()), n.a("bt_text", SqlTypesKt.getTEXT()), n.a("bt_url", SqlTypesKt.getTEXT()), n.a("is_mandatory", SqlTypesKt.getINTEGER()), n.a("has_shown", SqlTypesKt.getINTEGER()), n.a("priority", SqlTypesKt.getINTEGER())};
            org.jetbrains.anko.db.DatabaseKt.createTable(db, table, ifNotExists, columns);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < newVersion && db != null) {
            String table = Companion.tableNameOf(companion);
            boolean ifNotExists = false;
            k[] columns = new k[0];
            // Mask 2 leaves ifNotExists at its default value.
            org.jetbrains.anko.db.DatabaseKt.createTable(db, table, ifNotExists, columns);
        }

    }

    /**
     * Returns 0 when no row has this type. When several rows match, the last row read wins.
     */
    public final int getMandatory(String type) {
        String typeValue = type;
        int mandatory = 0;

        o.b_2 mandatoryRef = new o.b_2();
        mandatoryRef.a = mandatory;
        this.use((b.e.a.b_2)(new QueryMandatory(typeValue, mandatoryRef)));
        return mandatoryRef.a;
    }

    /**
     * Holds only rows whose has_shown is 0, as filtered in QueryAll.
     */
    public final List<UpdateItem> getAllUpdates() {
        ArrayList list = new ArrayList();

        this.use((b.e.a.b_2)(new QueryAll(list)));
        return (List)list;
    }

    /**
     * Returns null when no row has this type. When several rows match, the last row read wins.
     */
    public final UpdateItem getByType(String type) {
        String typeValue = type;

        o.d itemRef = new o.d();
        itemRef.a = (UpdateItem)null;
        this.use((b.e.a.b_2)(new QueryByType(typeValue, itemRef)));
        return (UpdateItem)itemRef.a;
    }

    /**
     * Adds a row without removing earlier rows of the same type.
     */
    public final void insert(UpdateItem item) {
        UpdateItem itemValue = item;

        this.use((b.e.a.b_2)(new InsertUpdate(itemValue)));
    }

    /**
     * Leaves the given item as the only stored row of its type. UpdatePresenter uses this to save
     * the has_shown change.
     */
    public final void replace(final UpdateItem item) {
        UpdateItem itemValue = item;

        this.use((b.e.a.b_2)(new UpdateStore.DeleteThenInsert(itemValue)));
    }

    private final class DeleteThenInsert extends b.e.b.k implements b.e.a.b_2 {
        final UpdateItem $item;

        @Override
        public Object a(Object arg) {
            this.deleteThenInsert((SQLiteDatabase)arg);
            return r.a;
        }

        /**
         * The delete must come before the insert, or the new row would be removed along with the
         * old ones.
         */
        public final void deleteThenInsert(SQLiteDatabase $receiver) {
            j.b($receiver, "$receiver");
            $receiver.delete(UpdateStore.Companion.tableNameOf(UpdateStore.companion), "type=?", new String[]{this.$item.getType()});
            UpdateStore.this.insert(this.$item);
        }

        DeleteThenInsert(UpdateItem item) {
            super(1);
            this.$item = item;
        }
    }

    private static String tableName;
    public static final UpdateStore.Companion companion;
    private static final e_2 lazyInstance = f_2.a(h_2.SYNCHRONIZED, UpdateDbHelperFactory.INSTANCE);

    public static final e_2 getLazyInstance() {
        return lazyInstance;
    }

    public static final String getTableName() {
        return tableName;
    }

    static {
        // Every query, insert and delete in this package uses this one table name.
        tableName = "config";
        companion = new UpdateStore.Companion((g)null);
    }
}
