/*
 * Gives read access to a prebuilt residual database, app_residual.db, which is shipped in assets
 * and kept at the app's database path. The SQLiteOpenHelper callbacks are empty. openDatabase
 * opens the file directly, and queryResiduals reads every app_residual row into ResidualItem
 * objects. deleteDatabaseAsync deletes the file on a background thread and then copies the asset
 * back, restoring the bundled copy. The name passed to the superclass is "app_residual", not
 * dbName, so inherited methods such as getReadableDatabase do not address dbPath.
 */
package com.albetix.clean.clean.residual;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResidualDbHelper extends SQLiteOpenHelper {
    public static final Companion companion = new Companion(null);
    private static String dbName = "app_residual.db";
    private final String dbPath;
    private final Context context;

    private final void copyAssetDatabase() {
        try {
            // The asset name and the destination file name are both dbName, so the asset copy
            // replaces the file at dbPath.
            InputStream input = this.context.getAssets().open(companion.getDbName());
            FileOutputStream output = new FileOutputStream(this.dbPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = input.read(buffer);
                // read returns -1 at end of stream. A read of 0 is also treated as the end.
                if (length <= 0) {
                    output.flush();
                    output.close();
                    input.close();
                    return;
                }
                output.write(buffer, 0, length);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked IOException included, without
            // wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts a new thread with no callback, so a caller cannot tell when the copy has finished.
     * The copy is skipped when the delete returns false.
     */
    public final void deleteDatabaseAsync() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (deleteDatabaseFile()) {
                    copyAssetDatabase();
                }
            }
        }).start();
    }

    public final boolean deleteDatabaseFile() {
        File file = new File(this.dbPath);
        // A missing file counts as deleted, so the asset is copied in that case too.
        return file.exists() ? file.delete() : true;
    }

    public final SQLiteDatabase openDatabase() {
        try {
            // Opens read-write. Returns null when the file is absent or cannot be opened.
            return SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens and closes the database on every call. If the file cannot be opened, the list comes
     * back empty. If a later step throws, the rows read so far are returned, and finally still
     * closes the database and the cursor.
     */
    public final ArrayList<ResidualItem> queryResiduals() {
        ArrayList<ResidualItem> items = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = openDatabase();
            if (database != null) {
                cursor = database.rawQuery("select * from app_residual", null);
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String dir = cursor.getString(cursor.getColumnIndex("dir"));
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    items.add(new ResidualItem(pkg, name, dir, version));
                }
            }
        } catch (Exception e) {
            return items;
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * dbPath is fixed here from the app's database directory plus dbName. openDatabase and the
     * copy both use it.
     */
    public ResidualDbHelper(Context context) {
        super(context, "app_residual", null, 1);
        this.context = context;
        File databasePath = this.context.getDatabasePath(companion.getDbName());
        this.dbPath = databasePath.getPath();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
        // cast is erased, and the original throwable propagates as is.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getDbName() {
            return ResidualDbHelper.dbName;
        }
    }
}
