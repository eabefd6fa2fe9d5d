/*
 * Finds leftover folders at the top level of external storage that belong to apps no longer
 * installed, using records read through ResidualDbHelper. Each folder name is converted with
 * KeyHelper and matched against the records' dir values. A match whose package is not installed
 * becomes a preselected ScanItem, and its size is added to the inherited total, with callbacks to
 * the listener. cleanSelected later deletes the selected items of the first residual ResultItem it
 * finds.
 */
package com.albetix.clean.clean.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.matrix.framework.utils.CleanExecutor;
import com.matrix.framework.utils.KeyHelper;
import com.space.clean.R;
import com.albetix.clean.base.util.FileUtils;
import com.albetix.clean.base.util.IconLoader;
import com.albetix.clean.base.util.PackageHelper;
import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.residual.ResidualDbHelper;
import com.albetix.clean.clean.residual.ResidualItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResidualScanEngine extends ScanEngine {
    private final ResidualDbHelper residualStore;

    public ResidualScanEngine(Context context) {
        super(ScanCategory.CATEGORY_RESIDUAL);
        this.residualStore = new ResidualDbHelper(context);
    }

    @Override
    public void startScan(ScanListener listener) {
        super.startScan(listener);
        File externalDir = Environment.getExternalStorageDirectory();
        SQLiteDatabase db = this.residualStore.openDatabase();
        // If the database cannot be opened or there is no external directory, the scan finishes at
        // once with size 0 and whatever items the base class holds.
        if (db == null || externalDir == null) {
            ArrayList<ScanItem> scanItems = getScanItems();
            listener.onScanFinished(getCategory(), scanItems, 0L);
        } else {
            PackageHelper manager = PackageHelper.Companion.create();
            // listFiles returns null when the directory cannot be read. Nothing is matched then,
            // but onScanFinished still fires.
            File[] files = externalDir.listFiles();
            if (files != null) {
                int entryCount = files.length;
                // The records are queried once per scan and reused for every folder.
                ArrayList<ResidualItem> residuals = this.residualStore.queryResiduals();

                for (int index = 0; index < files.length; index++) {
                    File file = files[index];
                    String fileKey = file.getName();
                    // The comparison below uses this converted key, not the raw folder name.
                    fileKey = KeyHelper.INSTANCE.toKey(fileKey);
                    Iterator<ResidualItem> found = residuals.iterator();

                    // Known entries are checked for each folder until the first match, so a folder
                    // that several entries name yields one item.
                    while (found.hasNext()) {
                        ResidualItem residual = found.next();
                        // A top-level folder is residual when it is known and its package is no longer installed
                        if (TextUtils.equals(residual.getDir(), fileKey) && !manager.isPackageInstalled(residual.getPkg())) {
                            ScanItem item = new ScanItem();
                            item.setName(residual.getName());
                            item.setPath(file.getPath());
                            item.setIcon(IconLoader.INSTANCE.getDrawable(R.mipmap.b4));
                            item.setSize(FileUtils.INSTANCE.getSize(file));
                            // Preselected, so cleanSelected deletes the folder unless it is
                            // unselected first.
                            item.setSelected(true);
                            item.setCategory(ScanCategory.CATEGORY_RESIDUAL);
                            this.getScanItems().add(item);
                            this.setTotalSize(this.getTotalSize() + item.getSize());
                            listener.onSizeFound(this.getCategory(), item.getSize());
                            listener.onPathScanned(file.getPath());
                            // Reports a fixed step of 100 / entryCount for each matched folder,
                            // not a running value: with 50 entries every match reports 2.0, and
                            // unmatched folders report nothing.
                            listener.onProgress(((float) 100 / (float) entryCount));
                            break;
                        }
                    }
                }
            }

            // Reached whether or not listFiles returned null, so the database is closed and
            // onScanFinished fires with the collected items and total.
            db.close();
            listener.onScanFinished(this.getCategory(), this.getScanItems(), this.getTotalSize());
        }
    }

    /**
     * The loop stops at the first CATEGORY_RESIDUAL entry, and any later residual entries are
     * ignored. An empty list, or a list without one, deletes nothing. A null cleanList throws
     * NullPointerException.
     */
    public void cleanSelected(List<CleanEngine.ResultItem> cleanList, CleanListener cleanListener) {
        Iterator<CleanEngine.ResultItem> iterator = cleanList.iterator();

        CleanEngine.ResultItem found;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }

            found = iterator.next();
        } while (found.getCategory() != ScanCategory.CATEGORY_RESIDUAL);

        if (found != null) {
            ArrayList<ScanItem> items = found.getItems();
            if (items != null) {
                for (ScanItem item : items) {
                    // Only items still selected are deleted. Each deleted path is reported to
                    // cleanListener when it is not null.
                    if (item.isSelected()) {
                        CleanExecutor.INSTANCE.delete(new File(item.getPath()));
                        if (cleanListener != null) {
                            cleanListener.onPathDeleted(item.getPath());
                        }
                    }
                }

            }
        }
    }
}
