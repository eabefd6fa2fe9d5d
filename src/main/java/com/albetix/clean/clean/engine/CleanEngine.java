/*
 * Coordinates four cleaning engines (cache, process, junk-file and residual-folder) behind one
 * scan, clean and delete interface. startScan builds fresh engines and runs their scans one after
 * another on a new thread, all reporting to the caller's listener. cleanSelected and deleteItem
 * run on the caller's thread and create any engine that is still missing. The engine fields are
 * the state these methods share: stop cancels the junk, cache and process engines, and reset
 * clears them. scanLargeFiles, scanProcesses and notifyLowStorage are background checks that post
 * an Intent on MessageBus when a threshold is passed.
 */
package com.albetix.clean.clean.engine;

import android.content.Context;
import android.content.Intent;

import com.matrix.framework.message.MessageBus;
import com.matrix.framework.utils.CleanExecutor;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

public final class CleanEngine {
    public static final CleanEngine.Companion Companion;
    private final Context context = CleanBooster.getContext();
    private CacheScanEngine cacheEngine;
    private ProcessCleaner processEngine;
    private JunkScanEngine junkEngine;
    private ResidualScanEngine residualEngine;
    /**
     * Number of onScanFinished reports that LargeSizeListener waits for before it checks its size
     * threshold; the static block sets it to 5.
     */
    private static int limit;

    /**
     * One category's scan results as handed to the clean methods: each engine receives the whole
     * list and picks out the entry whose category it handles, for example ResidualScanEngine takes
     * the first CATEGORY_RESIDUAL entry.
     */
    public static final class ResultItem {
        private final String name;
        private final ScanCategory category;
        private final ArrayList<ScanItem> items;

        public final ScanCategory getCategory() {
            return this.category;
        }

        public final ArrayList<ScanItem> getItems() {  return this.items; }

        public final boolean isChecked() {  return this.checked; }

        public final void setChecked(boolean checked) {  this.checked = checked;  }

        private boolean checked;

        public ResultItem(String name, ScanCategory category, ArrayList<ScanItem> list, boolean isCheck) {
            this. name = name;
            this. category = category;

            // The list is stored as given, so changes the caller later makes to it are seen by the
            // clean methods.
            this.items = list;
            this. checked = isCheck;
        }

        /**
         * Value equality over all four fields, consistent with hashCode; an identical reference is
         * equal at once.
         */
        @Override
        public boolean equals(Object other) {
            boolean equal = false;
            if(this != other) {
                if(!(other instanceof CleanEngine.ResultItem)) {
                    return equal;
                }

                CleanEngine.ResultItem otherItem = (CleanEngine.ResultItem)other;
                if(!equalValues(this.name, otherItem.name) || !equalValues(this.category, otherItem.category) || !equalValues(this.items, otherItem.items) ||
                        this.checked != otherItem.checked) {
                    return equal;
                }
            }

            return true;
        }

        // Null-safe equality of two values
        private static boolean equalValues(Object first, Object second) {
            return first == null ? second == null : first.equals(second);
        }

        /**
         * Folds name, category, items and checked in that order with multiplier 31, counting null
         * as 0; with all fields null, checked true gives 1 and checked false gives 0.
         */
        @Override
        public int hashCode() {
            String name = this.name;
            int nameHash = 31 * ((name != null)?name.hashCode():0);
            ScanCategory category = this.category;
            int hash = 31 * (nameHash + ((category != null)?category.hashCode():0));
            ArrayList<ScanItem> items = this.items;
            hash = 31 * (hash + ((items != null)?items.hashCode():0));
            boolean checked = this.checked;
            byte checkedBit = (byte)(checked?1:0);
            return hash + checkedBit;
        }

        @Override
        public String toString() {
            return "ResultItem(name=" + this.name + ", category=" + this.category + ", list=" + this.items + ", isCheck=" + this.checked + ")";
        }

    }

    /**
     * Static holder that exposes limit; the DefaultConstructorMarker constructor accepts null and
     * only delegates to the private one.
     */
    public static final class Companion {

        public final int getLimit() {
            return CleanEngine.getLimit();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    public static int getLimit()
    {
        return limit;
    }

    /**
     * Runs once at class load, creating the Companion and setting limit to 5, the report count at
     * which LargeSizeListener tests its total.
     */
    static
    {
        Companion=new CleanEngine.Companion(null);
        limit=5;
    }

    /**
     * These static accessors let the scan thread's anonymous Runnable read the current engine
     * field at the moment of each step.
     */
    public static final CacheScanEngine getCacheEngine(CleanEngine cleanEngine) {
        return cleanEngine.cacheEngine;
    }

    public static final ProcessCleaner getProcessEngine(CleanEngine cleanEngine) {
        return cleanEngine.processEngine;
    }

    public static final  JunkScanEngine getJunkEngine(CleanEngine cleanEngine) {

        return cleanEngine.junkEngine;
    }

    public static final  ResidualScanEngine getResidualEngine(CleanEngine cleanEngine) {

        return cleanEngine.residualEngine;
    }

    /**
     * Replaces all four engines before the thread starts, so later clean calls use only the
     * engines from this scan; the caller returns at once while scanning continues in the
     * background.
     */
    public final void startScan(final ScanListener listener)
    {
        this.cacheEngine =new CacheScanEngine(this.context);
        this.processEngine =new ProcessCleaner(this.context);
        this.junkEngine =new JunkScanEngine(this.context);
        this.residualEngine =new ResidualScanEngine(this.context);
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                // Engines run strictly in sequence on this one thread: cache, then process, junk
                // and residual. Each field is read again just before use, so an engine cleared by
                // reset() in the meantime is skipped rather than called.
                CacheScanEngine engine = CleanEngine.getCacheEngine(CleanEngine.this);
                if (engine != null) {
                    engine.startScan(listener);
                }

                ProcessCleaner processEngine = CleanEngine.getProcessEngine(CleanEngine.this);
                if (processEngine != null) {
                    processEngine.startScan(listener);
                }

                JunkScanEngine junkScanEngine = CleanEngine.getJunkEngine(CleanEngine.this);
                if (junkScanEngine != null) {
                    junkScanEngine.scanAll(listener);
                }

                ResidualScanEngine residualScanEngine = CleanEngine.getResidualEngine(CleanEngine.this);
                if (residualScanEngine != null) {
                    residualScanEngine.startScan(listener);
                }

            }
        })).start();
    }

    /**
     * Every engine gets the same list and listener and acts only on its own category. Engines
     * created here have not scanned, so a new JunkScanEngine has no ScanManager yet and its
     * cleanSelected does nothing.
     */
    public final void cleanSelected(List<CleanEngine.ResultItem> cleanList, CleanListener cleanListener)
    {
        if(this.cacheEngine == null)
        {
           this.cacheEngine =new CacheScanEngine(this.context);
        }

        if(this.processEngine == null)
        {
           this. processEngine =new ProcessCleaner(this.context);
        }

        if(this.junkEngine == null)
        {
            this.junkEngine =new JunkScanEngine(this.context);
        }

        if(this.residualEngine == null)
        {
            this.residualEngine =new ResidualScanEngine(this.context);
        }

        if(this.cacheEngine != null)
        {
            this.cacheEngine.clean(cleanList, cleanListener);
        }

        if(this.processEngine != null)
        {
            this.processEngine.killSelected(cleanList, cleanListener);
        }

        if(this.junkEngine != null)
        {
            this.junkEngine.cleanSelected(cleanList, cleanListener);
        }

        if(this.residualEngine != null)
        {
            this.residualEngine.cleanSelected(cleanList, cleanListener);
        }
    }

    /**
     * Deletes one item immediately according to its category. APK and residual items remove their
     * own path, junk items remove each child's path but not the parent's, and process items go
     * through ProcessCleaner.killProcess. Any other category is ignored, and a null category
     * throws NullPointerException at the switch.
     */
    public final void deleteItem(ScanItem item)
    {
        ScanCategory category =item.getCategory();
        switch(category) {
            case CATEGORY_APK:
                CleanExecutor.INSTANCE.delete(new File(item.getPath()));
                break;
            case CATEGORY_PROCESS:
                if(this.processEngine == null)
                {
                    this.processEngine =new ProcessCleaner(this.context);
                }

                ProcessCleaner processEngine =this.processEngine;
                if(processEngine != null)
                {
                    processEngine.killProcess(item);
                }
                break;
            case CATEGORY_JUNK:
                ArrayList<ScanItem> items =item.getChildren();
                if(items != null)
                {
                    for(ScanItem chItem : items)
                    {
                        CleanExecutor.INSTANCE.delete(new File(chItem.getPath()));
                    }


                }
                break;
            case CATEGORY_RESIDUAL:
                CleanExecutor.INSTANCE.delete(new File(item.getPath()));
                break;
            default:
        }


    }

    /**
     * Engines that were never created are skipped by the null checks.
     */
    public final void stop()
    {
        if(this.junkEngine != null)
        {
            this.junkEngine.stop();
        }

        if(this.cacheEngine != null)
        {
            this.cacheEngine.cancel();
        }

        if(this.processEngine != null)
        {
            this.processEngine.cancel();
        }

    }

    /**
     * After this, the next cleanSelected or deleteItem builds new engines, and a scan thread that
     * is still running skips any engine it reads as null.
     */
    public final void reset()
    {
        this.cacheEngine = null;
        this. junkEngine = null;
        this. processEngine = null;
    }

    /**
     * Runs the full four-engine scan with a LargeSizeListener whose total and report count both
     * start at zero and live only as long as that listener.
     */
    public final void scanLargeFiles()
    {
        Ref.LongRef totalSize=new Ref.LongRef();
        totalSize.element = 0L;
        Ref.IntRef count=new Ref.IntRef();
        count.element = 0;
        this.startScan(new LargeSizeListener(totalSize, count));
    }

    /**
     * Uses a standalone ProcessCleaner rather than the processEngine field, so this check leaves
     * the engine used by cleanSelected and deleteItem untouched.
     */
    public final void scanProcesses()
    {
        ProcessCleaner processEngine =new ProcessCleaner(this.context);
        processEngine.startScan(new ListSizeAlertListener());
    }

    /**
     * Compares used memory with total memory from DeviceInfo. With 8000 total and 1000 available,
     * used is 7000 and the ratio 0.875 passes the 0.8 bound. The size extra is then (int)(0.875 *
     * 10000 / 100) = 87, sent as "87%". A ratio of exactly 0.8 sends nothing.
     */
    public final void notifyLowStorage()
    {
        long totalMemory = DeviceInfo.INSTANCE.getTotalMemory();
        float used = totalMemory -  DeviceInfo.INSTANCE.getAvailableMemory(CleanBooster.getContext());
        float usedRatio = used / (float)totalMemory;
        if(usedRatio > 0.8)
        {
            Intent intent =new Intent();
            intent.putExtra(CleanConfig.INSTANCE.getTypeKey(), CleanConfig.INSTANCE.getCpuType());
            intent.putExtra(CleanConfig.INSTANCE.getSizeKey(), (int) (usedRatio * 10000 / 100) + "%");
            intent.setAction(EventActions.INSTANCE.getAutoScanCompletedAction());
            MessageBus.INSTANCE.send(intent);
        }

    }
}
