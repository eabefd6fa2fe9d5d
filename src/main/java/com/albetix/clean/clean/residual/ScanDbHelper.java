/*
 * Process-wide SQLite store, scan.db, with two tables: a category table of saved scan items and an
 * ignore table of per-package ignore entries. A lazily built singleton is reached through
 * Companion.getInstance. Each operation wraps its work in a Function1 handed to the inherited use,
 * and the action classes in this package supply several of those bodies. replaceResidualItems
 * overwrites the category table with a scan's unselected items, and queryByCategory reads them
 * back, seeding process entries from a raw resource when none exist. The ignore methods insert,
 * list, prune and delete ignore rows, reading table names from static fields through Companion.
 */
package com.albetix.clean.clean.residual;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.matrix.framework.db.BaseDbHelper;
import com.matrix.framework.utils.CloseUtils;
import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.engine.CleanEngine.ResultItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.SqlType;
import org.jetbrains.anko.db.SqlTypesKt;

public final class ScanDbHelper extends BaseDbHelper {
    public static final Companion companion = new Companion(null);
    /**
     * SYNCHRONIZED makes concurrent first calls to getInstance build only one helper through
     * InstanceFactory.
     */
    private static final Lazy<ScanDbHelper> instance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory.INSTANCE);
    private static String categoryTable = "clean";
    private static String ignoreTable = "process_ignore";

    public static final class Companion {
        static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/albetix/clean/clean/residual/ScanDbHelper;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * These static accessors let the package's action classes reach the private table-name
         * getters.
         */
        public static final String getCategoryTableOf(Companion owner) {
            return owner.getCategoryTableName();
        }

        public static final String getIgnoreTableOf(Companion owner) {
            return owner.getIgnoreTableName();
        }

        private final String getCategoryTableName() {
            return ScanDbHelper.categoryTable;
        }

        private final String getIgnoreTableName() {
            return ScanDbHelper.ignoreTable;
        }

        public final ScanDbHelper getInstance() {
            return ScanDbHelper.instance.getValue();
        }
    }

    /**
     * Deletes every category row, then stores the unselected items of each result; selected items
     * are not kept. The delete runs inside a transaction on the passed database, but each insert
     * goes through its own use call via insertResidual.
     */
    public final void replaceResidualItems(final List<ResultItem> list) {
        final class ReplaceAction implements Function1<SQLiteDatabase, Unit> {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                final class ReplaceTransaction implements Function1<SQLiteDatabase, Unit> {
                    @Override
                    public Unit invoke(SQLiteDatabase transactionDb) {
                        transactionDb.execSQL("delete from " + Companion.getCategoryTableOf(companion));
                        for (ResultItem result : list) {
                            // Unselected items are gathered first and then inserted in the order
                            // getItems returns them.
                            List<ScanItem> unchecked = new ArrayList<>();
                            for (ScanItem item : result.getItems()) {
                                if (!item.isSelected()) {
                                    unchecked.add(item);
                                }
                            }
                            for (ScanItem item : unchecked) {
                                // The item's description is passed as pkgName, so queryByCategory
                                // later hands it back as the description.
                                insertResidual(item.getCategory(), item.getDescription(), item.getPath());
                            }
                        }
                        return Unit.INSTANCE;
                    }
                }
                DatabaseKt.transaction(database, new ReplaceTransaction());
                return Unit.INSTANCE;
            }
        }
        use(new ReplaceAction());
    }

    /**
     * The parameter order is category, pkgName, path, while InsertItemAction's constructor takes
     * path before pkgName; the call below reorders them.
     */
    private final void insertResidual(ScanCategory category, String pkgName, String path) {
        use(new InsertItemAction(category, path, pkgName));
    }

    /**
     * Returns ScanItems with only path and description set, where description holds the stored
     * pkgName. The category is not copied onto the items.
     */
    public final ArrayList<ScanItem> queryByCategory(final ScanCategory category) {
        final ArrayList<ScanItem> items = new ArrayList<>();
        final class ReadItemsAction implements Function1<Cursor, Unit> {
            @Override
            public Unit invoke(Cursor cursor) {
                while (cursor.moveToNext()) {
                    ScanItem item = new ScanItem();
                    item.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    item.setDescription(cursor.getString(cursor.getColumnIndex("pkgName")));
                    items.add(item);
                }
                return Unit.INSTANCE;
            }
        }
        final class QueryAction implements Function1<SQLiteDatabase, Unit> {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                DatabaseKt.select(database, Companion.getCategoryTableOf(companion))
                        .whereArgs("category = {category}", TuplesKt.to("category", category))
                        .exec(new ReadItemsAction());
                // items is empty when this branch runs, so the second select fills it from scratch
                // and no row is listed twice. Other categories simply return an empty list.
                if (items.size() == 0 && category == ScanCategory.CATEGORY_PROCESS) {
                    // No process rows stored: seed the table from the bundled list and query again
                    final class SeedAction implements Function1<SQLiteDatabase, Unit> {
                        @Override
                        public Unit invoke(SQLiteDatabase transactionDb) {
                            // Seeding stores every line as CATEGORY_PROCESS, so only a process
                            // query seeds.
                            readRawScanList();
                            // Re-reads with a new ReadItemsAction, which appends to the same items
                            // list.
                            DatabaseKt.select(transactionDb, Companion.getCategoryTableOf(companion))
                                    .whereArgs("category = {category}", TuplesKt.to("category", category))
                                    .exec(new ReadItemsAction());
                            return Unit.INSTANCE;
                        }
                    }
                    // The seed inserts and the re-read run inside a transaction on this database,
                    // though each insert goes through its own use call.
                    DatabaseKt.transaction(database, new SeedAction());
                }
                return Unit.INSTANCE;
            }
        }
        use(new QueryAction());
        return items;
    }

    /**
     * Always adds a new row rather than updating one. Returns false only when the insert reports
     * -1. If the action never runs, rowId stays 0 and the result is true.
     */
    public final boolean updateIgnore(String pkgName, boolean isIgnore, long expireTime) {
        Ref.LongRef rowId = new Ref.LongRef();
        rowId.element = 0L;
        use(new SetIgnoreAction(rowId, isIgnore, pkgName, expireTime));
        return rowId.element != -1L;
    }

    public final ArrayList<IgnoreItem> loadIgnoreItems() {
        ArrayList<IgnoreItem> items = new ArrayList<>();
        use(new LoadIgnoreAction(items));
        // The time is taken once, after reading, so every temporary row is judged against the same
        // moment.
        long currentTimeMillis = System.currentTimeMillis();
        Collection<IgnoreItem> temporary = new ArrayList<>();
        for (IgnoreItem item : items) {
            // Permanent rows never expire here; their stored "0" is never compared.
            if (!item.getIsIgnore()) {
                temporary.add(item);
            }
        }
        List<IgnoreItem> expired = new ArrayList<>();
        for (IgnoreItem item : temporary) {
            // The comparison is strict: with expireTime 1000, the row stays when now is 1000 and
            // goes when now is 1001.
            if (item.getExpireTime() < currentTimeMillis) {
                expired.add(item);
            }
        }
        for (IgnoreItem ignoreItem : expired) {
            // Only the expired temporary row goes; the package's other rows stay.
            use(database -> {
                // expireTime is matched as text, in the same decimal form SetIgnoreAction stored.
                database.execSQL("delete from " + Companion.getIgnoreTableOf(companion) + " where pkgName = ? and isIgnore != 1 and expireTime = ?",
                        new Object[]{ignoreItem.getPkgName(), String.valueOf(ignoreItem.getExpireTime())});
                return Unit.INSTANCE;
            });
        }
        // removeAll matches on all three fields, so the package's other rows stay in the list.
        items.removeAll(expired);
        return items;
    }

    /**
     * Unlike loadIgnoreItems, this returns only permanent packages and prunes nothing.
     */
    public final ArrayList<String> loadIgnoredPkgs() {
        ArrayList<String> pkgs = new ArrayList<>();
        use(new LoadIgnoredPkgAction(pkgs));
        return pkgs;
    }

    /**
     * Removes every row for the package, both permanent and temporary.
     */
    public final void deleteIgnore(String pkgName) {
        use(new DeletePkgAction(pkgName));
    }

    /**
     * Each line, blank ones included, becomes one CATEGORY_PROCESS row with the line as pkgName
     * and a null path. On an IOException, the rows already inserted remain.
     */
    private final void readRawScanList() {
        InputStream stream = CleanBooster.getContext().getResources().openRawResource(R.raw.sns50);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                insertResidual(ScanCategory.CATEGORY_PROCESS, line, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.INSTANCE.closeQuietly(reader);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Both tables get an auto-increment integer id. The true argument creates each table only
        // if it does not already exist.
        SqlType idType = SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT());
        if (database != null) {
            DatabaseKt.createTable(database, Companion.getCategoryTableOf(companion), true, new Pair[]{TuplesKt.to("id", idType), TuplesKt.to("category", SqlTypesKt.getTEXT()), TuplesKt.to("path", SqlTypesKt.getTEXT()), TuplesKt.to("pkgName", SqlTypesKt.getTEXT())});
        }
        SqlType idType2 = SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT());
        if (database != null) {
            // expireTime is a TEXT column. Values are written as decimal strings, matched as
            // strings on delete, and parsed to long when read.
            DatabaseKt.createTable(database, Companion.getIgnoreTableOf(companion), true, new Pair[]{TuplesKt.to("id", idType2), TuplesKt.to("pkgName", SqlTypesKt.getTEXT()), TuplesKt.to("isIgnore", SqlTypesKt.getINTEGER()), TuplesKt.to("expireTime", SqlTypesKt.getTEXT())});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * The database is named "scan.db" and is built on the context returned by
     * CleanBooster.getContext.
     */
    public ScanDbHelper() {
        super("scan.db", CleanBooster.getContext());
    }
}
