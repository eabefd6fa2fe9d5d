/*
 * Collects files over 10 MiB that are neither APKs nor images and whose paths BigFileRepository
 * does not exclude. Every item starts unselected, and report sends the list with the running total
 * kept by BaseScanner.visit.
 */
package com.albetix.clean.clean.engine.scanner;

import android.content.Context;

import com.albetix.clean.base.util.FileUtils;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.spaceclean.bigfile.data.BigFileRepository;

import java.io.File;

public final class LargeFileScanner extends BaseScanner {
    private final long minSize;

    public LargeFileScanner(Context context, ScanListener listener) {
        super(context, ScanCategory.CATEGORY_LARGE_FILE, listener);

        // 10 * 1024 * 1024 = 10,485,760 bytes; the test in accept is strictly greater, so a file
        // of exactly this size is skipped.
        minSize = 10 * 1024 * 1024;
    }

    @Override
    public boolean accept(File file, boolean isFile) {
        long size = FileUtils.INSTANCE.getSize(file);
        if (isFile && !FileUtils.INSTANCE.isApk(file) && !FileUtils.INSTANCE.isImage(file)  && size > minSize) {

            // A user exclusion wins even for a file that passes every other test.
            if( BigFileRepository.Companion.getInstance().isExcluded( file.getAbsolutePath())){
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public ScanItem createItem(File file) {
        ScanItem item = new ScanItem();
        item.setSize(FileUtils.INSTANCE.getSize(file));
        item.setPath(file.getAbsolutePath());
        item.setName(file.getName());
        item.setSelected(false);
        item.setCategory(ScanCategory.CATEGORY_LARGE_FILE);
        return item;

    }

    @Override
    public synchronized void report() {
        getListener().onScanFinished(getCategory(), getItems(), getTotalSize());
    }
}
