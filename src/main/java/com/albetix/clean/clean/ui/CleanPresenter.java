/*
 * Drives the junk-clean screen by starting a CleanEngine scan, receiving its scan callbacks and
 * passing progress, paths and per-category sizes to the CleanView through withView. Once every
 * category has finished, it builds the result groups in a fixed order, totals their sizes and
 * gives them to the view, which then changes the selection through recalculateSelected and
 * adjustSelectedSize. startCleaning runs the engine's clean on its own thread while a background
 * loop polls the last deleted path for the title. openResult is called directly, or again once
 * cleaning ends; it resets the engine, opens ResultActivity and finishes this screen.
 */
package com.albetix.clean.clean.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.matrix.framework.ui.activity.ActivityPresenter;
import com.matrix.framework.log.LogUtils;
import com.space.clean.R;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.util.DataFormatter;
import com.albetix.clean.clean.engine.CleanEngine;
import com.albetix.clean.clean.engine.CleanEngine.ResultItem;
import com.albetix.clean.clean.engine.listener.CleanListener;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.residual.ScanDbHelper;
import com.albetix.clean.home.result.ui.ResultActivity;

import org.jetbrains.anko.WeakHolder;
import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 *     desc   : 显示垃圾扫描结果的Presenter
 * </pre>
 */
public final class CleanPresenter extends ActivityPresenter<CleanView> implements ScanListener {
    /**
     * Gives access to the static clean listener and the last deleted path, which are shared by
     * every presenter instance.
     */
    public static final Companion Companion = new Companion();
    private final CleanView callback;
    private final Activity activity;
    /**
     * Gets one ResultItem for every onScanFinished call, in the order they arrive, including
     * repeated categories.
     */
    private final ArrayList<ResultItem> scanGroups = new ArrayList<ResultItem>();
    /**
     * The ordered groups shown to the user: cache, APK, process, residual, then junk, with one
     * group each; it is filled once, when scanning completes.
     */
    private final ArrayList<ResultItem> resultGroups = new ArrayList<ResultItem>();
    /**
     * Holds each category once, so repeated finish callbacks for one category count only once
     * towards the engine's limit.
     */
    private final ArrayList<ScanCategory> completedCategories = new ArrayList<ScanCategory>();
    /**
     * Set by openResult, or by onDestroy when the screen goes first. Once it is set, the
     * title-polling loop started by startCleaning returns.
     */
    private volatile boolean finished;
    private CleanEngine engine;
    /**
     * Total size of every item in resultGroups, selected or not; it is reduced as items are
     * cleaned and reset to zero at each category start.
     */
    private long cacheSize;
    /**
     * Running size across all categories, added to by each onSizeFound.
     */
    private long scannedSize;
    /**
     * Running size for each category, built from onSizeFound deltas.
     */
    private final HashMap<ScanCategory, Long> categorySizes = new HashMap<ScanCategory, Long>();
    /**
     * Sum of the selected item sizes; it is rebuilt by recalculateSelected and shifted by
     * adjustSelectedSize, then sent to ResultActivity.
     */
    private long selectedSize;
    /**
     * Accumulates the sizes that onItemCleaned reports.
     */
    private long cleanedSize;
    /**
     * Set while the cleaning thread runs; an openResult call in that time waits for it to end.
     */
    private boolean cleaning;
    /**
     * Set when openResult is called during cleaning, so the cleaning thread's final step opens the
     * result instead.
     */
    private boolean resultPending;

    public CleanPresenter(CleanView callback) {
        super(callback);
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
        // Taken once at construction; it supplies category name strings and starts ResultActivity.
        activity = callback.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new CleanEngine();
        if (engine != null) {
            // Passes this presenter as the ScanListener, so the engine's scan reports arrive
            // through the callbacks below.
            engine.startScan(this);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.INSTANCE.log("tavrin   onDestroy");
        // Ends the title-polling loop of a clean still running when the screen goes.
        this.finished = true;
        super.onDestroy();
    }

    @Override
    public void onCategoryStart(final ScanCategory category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        // The full total is set again only when all categories finish, in onScanFinished.
        cacheSize = 0L;
        withView(new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((CleanView) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(CleanView view) {
                Intrinsics.checkParameterIsNotNull(view, "$receiver");
                view.showCategory(category);
            }
        });
    }

    @Override
    public void onSizeFound(final ScanCategory category, long size) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        // Example: with 100 already recorded for this category and size 50, categoryTotal becomes
        // 150, and scannedSize grows by 50 across all categories.
        scannedSize += size;
        Long previous = categorySizes.get(category);
        final long categoryTotal = (previous != null ? previous.longValue() : 0L) + size;
        categorySizes.put(category, categoryTotal);

        Function1 block = new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((CleanView) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(CleanView view) {
                Intrinsics.checkParameterIsNotNull(view, "$receiver");
                view.showCategoryTotals(category, categoryTotal, scannedSize);
            }
        };
        withView(block);
    }

    @Override
    public void onPathScanned(final String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        // Empty paths are dropped, so the view keeps showing the last non-empty one.
        if (!TextUtils.isEmpty(path)) {
            withView(new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke((CleanView) p1);
                    return Unit.INSTANCE;
                }

                public final void invoke(CleanView view) {
                    Intrinsics.checkParameterIsNotNull(view, "$receiver");
                    view.showPath(path);
                }
            });
        }
    }

    @Override
    public void onProgress(final float progress) {
        withView(new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((CleanView) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(CleanView view) {
                Intrinsics.checkParameterIsNotNull(view, "$receiver");
                view.showProgress(progress);
            }
        });
    }

    @Override
    public void onScanFinished(final ScanCategory category, ArrayList<ScanItem> list, long size) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(list, "list");
        LogUtils logger = LogUtils.INSTANCE;
        logger.log("scanCompleted-->category ->" + category.toString() + "  " +
                DataFormatter.INSTANCE.formatSize(Long.valueOf(size)));
        withView(new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((CleanView) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(CleanView view) {
                Intrinsics.checkParameterIsNotNull(view, "$receiver");
                view.showCategoryDone(category);
            }
        });
        // Maps the category to a localized group name; CATEGORY_LARGE_FILE gets no text, and any
        // category not listed throws NoWhenBranchMatchedException.
        String name;
        switch (category) {
            case CATEGORY_APK:
                name = this.activity.getString(R.string.apk_file);
                break;
            case CATEGORY_CACHE:
                name = this.activity.getString(R.string.cache_junk);
                break;
            case CATEGORY_JUNK:
                name = this.activity.getString(R.string.file_junk);
                break;
            case CATEGORY_LARGE_FILE:
                name = "";
                break;
            case CATEGORY_PROCESS:
                name = this.callback.getActivity().getString(R.string.memory_junk);
                break;
            case CATEGORY_RESIDUAL:
                name = this.activity.getString(R.string.residual_junk);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The group starts fully selected only if every item is selected; an empty list leaves it
        // true.
        boolean selectAll = true;
        Iterator itemIterator = list.iterator();

        while (itemIterator.hasNext()) {
            if (!((ScanItem) itemIterator.next()).isSelected()) {
                selectAll = false;
                break;
            }
        }

        // Added on every call, so a category reported twice leaves two groups here, and only the
        // first is picked later.
        this.scanGroups.add(new ResultItem(name, category, list, selectAll));
        // Only a category's first finish counts, so duplicates cannot reach the limit early.
        if (!this.completedCategories.contains(category)) {
            this.completedCategories.add(category);
            StringBuilder message = (new StringBuilder()).append("scanCompleted-->count  ");
            int count = this.completedCategories.size();
            logger.log(message.append(count).toString());
            // Results are built once, when the count of distinct finished categories equals the
            // engine's limit.
            if (this.completedCategories.size() == CleanEngine.Companion.getLimit()) {
                logger.log("scanCompleted-->scanEnd  " + this.scanGroups.size());
                // Five passes, one per category, each take the first matching group from
                // scanGroups, fixing the display order; a category with no group makes get(0)
                // throw IndexOutOfBoundsException.
                ArrayList target = this.resultGroups;
                Iterable groups = this.scanGroups;
                Collection collected = new ArrayList();
                Iterator groupIterator = groups.iterator();

                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    if (Intrinsics.areEqual(((ResultItem) group).getCategory(), ScanCategory.CATEGORY_CACHE)) {
                        collected.add(group);
                    }
                }

                target.add(((List<CleanEngine.ResultItem>) collected).get(0));
                target = this.resultGroups;
                groups = this.scanGroups;
                collected = new ArrayList();
                groupIterator = groups.iterator();

                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    if (Intrinsics.areEqual(((ResultItem) group).getCategory(), ScanCategory.CATEGORY_APK)) {
                        collected.add(group);
                    }
                }

                target.add(((List<CleanEngine.ResultItem>) collected).get(0));
                target = this.resultGroups;
                groups = this.scanGroups;
                collected = new ArrayList();
                groupIterator = groups.iterator();

                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    if (Intrinsics.areEqual(((ResultItem) group).getCategory(), ScanCategory.CATEGORY_PROCESS)) {
                        collected.add(group);
                    }
                }

                target.add(((List<CleanEngine.ResultItem>) collected).get(0));
                target = this.resultGroups;
                groups = this.scanGroups;
                collected = new ArrayList();
                groupIterator = groups.iterator();

                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    if (Intrinsics.areEqual(((ResultItem) group).getCategory(), ScanCategory.CATEGORY_RESIDUAL)) {
                        collected.add(group);
                    }
                }

                target.add(((List<CleanEngine.ResultItem>) collected).get(0));
                target = this.resultGroups;
                groups = this.scanGroups;
                collected = new ArrayList();
                groupIterator = groups.iterator();

                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    if (Intrinsics.areEqual(((ResultItem) group).getCategory(), ScanCategory.CATEGORY_JUNK)) {
                        collected.add(group);
                    }
                }

                target.add(((List<CleanEngine.ResultItem>) collected).get(0));
                // Sums item sizes for each result group, then adds those per-group sums together.
                Iterable resultIterable = this.resultGroups;
                collected = new ArrayList(CollectionsKt.collectionSizeOrDefault(resultIterable, 10));
                Iterator resultIterator = resultIterable.iterator();

                while (resultIterator.hasNext()) {
                    ResultItem resultItem = (ResultItem) resultIterator.next();
                    Iterable items = resultItem.getItems();
                    Collection sizes = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                    Iterator scanItemIterator = items.iterator();

                    while (scanItemIterator.hasNext()) {
                        ScanItem scanItem = (ScanItem) scanItemIterator.next();
                        sizes.add(scanItem.getSize());
                    }

                    collected.add(CollectionsKt.sumOfLong(sizes));
                }

                // Example: groups holding items of 10 and 20, and 5, give per-group sums 30 and 5,
                // so cacheSize becomes 35.
                this.cacheSize = CollectionsKt.sumOfLong(collected);
                Function1 showResults = new Function1() {
                    @Override
                    public Object invoke(Object p1) {
                        invoke((CleanView) p1);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(CleanView view) {
                        Intrinsics.checkParameterIsNotNull(view, "$receiver");
                        view.showResults(resultGroups, cacheSize);
                    }
                };
                withView(showResults);
            }
        }
    }

    /**
     * Returns Unit after stopping the engine, or null once openResult has cleared the engine.
     */
    public final Unit stopScan() {
        Unit result;
        if (engine != null) {
            engine.stop();
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Rebuilds selectedSize from scratch by adding every selected item across resultGroups; items
     * not selected count nothing.
     */
    public final void recalculateSelected() {
        this.selectedSize = 0L;

        for (Iterator groupIterator = this.resultGroups.iterator(); groupIterator.hasNext(); ) {
            ResultItem group = (ResultItem) groupIterator.next();
            Iterator itemIterator = group.getItems().iterator();

            while (itemIterator.hasNext()) {
                ScanItem item = (ScanItem) itemIterator.next();
                if (item.isSelected()) {
                    this.selectedSize += item.getSize();
                }
            }
        }

        // With nothing found (cacheSize zero or less), there is nothing to clean, so the screen
        // goes straight to the result.
        if (this.cacheSize > 0L) {
            Function1 showTotals = new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke((CleanView) p1);
                    return Unit.INSTANCE;
                }

                public final void invoke(CleanView view) {
                    Intrinsics.checkParameterIsNotNull(view, "$receiver");
                    view.showTotals(selectedSize, cacheSize);
                }
            };
            withView(showTotals);
        } else {
            this.openResult();
        }

    }

    /**
     * Applies one selection toggle without a full rescan; for example, 100 selected with size 30
     * and plus false gives 70, which is also returned.
     */
    public final long adjustSelectedSize(long size, boolean plus) {
        this.selectedSize = plus ? this.selectedSize + size : this.selectedSize - size;
        return this.selectedSize;
    }

    /**
     * Moves the item's size from cacheSize to cleanedSize; selectedSize is left unchanged.
     */
    public final void onItemCleaned(ScanItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.cleanedSize += item.getSize();
        this.cacheSize -= item.getSize();
        Function1 showTotals = new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((CleanView) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(CleanView view) {
                Intrinsics.checkParameterIsNotNull(view, "$receiver");
                view.showTotals(selectedSize, cacheSize);
            }
        };
        withView(showTotals);

    }

    public final void showItemDialog(ScanItem item, ResultItem groupItem, PinExpandableAdapter adapter) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        Intrinsics.checkParameterIsNotNull(groupItem, "groupItem");
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        // The engine is null after openResult, so opening a dialog then throws a
        // NullPointerException.
        CleanEngine currentEngine = this.engine;
        if (currentEngine == null) {
            Intrinsics.throwNpe();
        }
        CleanItemDialog dialog = new CleanItemDialog(currentEngine);
        dialog.show(this.activity, item, groupItem, adapter);
    }

    /**
     * Does nothing for a null list; otherwise it starts the title-polling task and a separate
     * thread that cleans the given groups.
     */
    public final void startCleaning(final List<ResultItem> items) {
        if (items != null) {
            // Runs on a background thread and holds the presenter only through a WeakHolder, so
            // each title update goes through runIfAlive.
            Function1 task = new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke((WeakHolder<CleanPresenter>) p1);
                    return Unit.INSTANCE;
                }

                public final void invoke(WeakHolder<CleanPresenter> context) {
                    try {
                        Intrinsics.checkParameterIsNotNull(context, "$receiver");
                        // Runs until openResult or onDestroy sets finished, which nothing in this
                        // loop does itself.
                        do {
                            if (CleanPresenter.this.finished) {
                                return;
                            }

                            // Pushes the last reported path to the view while cleaning runs
                            AsyncKt.runIfAlive(context, new Function1() {
                                @Override
                                public Object invoke(Object p1) {
                                    invoke((CleanPresenter) p1);
                                    return Unit.INSTANCE;
                                }

                                public final void invoke(CleanPresenter it) {
                                    Intrinsics.checkParameterIsNotNull(it, "it");
                                    CleanPresenter.this.withView(new Function1() {
                                        @Override
                                        public Object invoke(Object p1) {
                                            invoke((CleanView) p1);
                                            return Unit.INSTANCE;
                                        }

                                        public final void invoke(CleanView view) {
                                            Intrinsics.checkParameterIsNotNull(view, "$receiver");
                                            view.showTitle(Companion.getLastPath());
                                        }
                                    });
                                }
                            });
                            // Polls about every 10 ms, so the title follows lastPath while the
                            // cleaning thread updates it.
                            Thread.sleep(10L);
                        } while (true);
                    } catch (InterruptedException e) {
                        // The checked InterruptedException is thrown unchanged through invoke,
                        // which declares no checked exceptions; rethrow never returns normally.
                        throw this.<RuntimeException>rethrow(e);
                    }
                }

                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            };
            // Starts the polling loop before the clean thread, so the title updates from the first
            // deletion.
            AsyncKt.doAsync(this, null, task);
            // Set before the thread starts, so an openResult call made during the clean is
            // deferred and does not reset the engine while it is in use.
            cleaning = true;
            Thread cleanThread = new Thread((new Runnable() {
                @Override
                public final void run() {
                    CleanEngine currentEngine = CleanPresenter.this.engine;
                    if (currentEngine != null) {
                        // The shared listener records each deleted path into lastPath for the
                        // polling loop.
                        currentEngine.cleanSelected(items, Companion.getListener());
                    }

                    // Runs after cleanSelected returns, passing the same groups to the residual
                    // database.
                    ScanDbHelper.companion.getInstance().replaceResidualItems(items);
                    // Clears the cleaning flag in the view callback, then runs any openResult call
                    // that was deferred while the clean ran.
                    withView(new Function1() {
                        @Override
                        public Object invoke(Object p1) {
                            cleaning = false;
                            if (resultPending) {
                                openResult();
                            }
                            return Unit.INSTANCE;
                        }
                    });
                }
            }));
            cleanThread.start();
        }
    }

    /**
     * Either defers until cleaning ends or ends the session: it stops the polling loop, resets and
     * drops the engine, and opens ResultActivity with the clean type and selectedSize.
     */
    public final void openResult() {
        // The engine is reset below, so the result waits until the cleaning thread is done.
        if (cleaning) {
            resultPending = true;
            return;
        }
        // Stops the startCleaning polling loop at its next check.
        this.finished = true;
        if (engine != null) {
            engine.reset();
        }
        // After this, stopScan returns null and showItemDialog throws.
        engine = null;
        Intent intent = new Intent(this.activity, ResultActivity.class);
        intent.putExtra(CleanConfig.INSTANCE.getTypeKey(), CleanConfig.INSTANCE.getCleanType());
        intent.putExtra(CleanConfig.INSTANCE.getSizeKey(), this.selectedSize);
        this.activity.startActivity(intent);
        // Closes this screen after starting the result, so going back does not return to it.
        this.finishView();
    }

    public static final class Companion {
        /**
         * Returns the single static listener used by every cleanSelected call.
         */
        private final CleanListener getListener() {
            return CleanPresenter.logListener;
        }

        /**
         * Reads and writes the static last path; the cleaning thread writes it and the polling
         * loop reads it.
         */
        private final String getLastPath() {
            return CleanPresenter.lastPath;
        }

        private final void setLastPath(final String newPath) {
            CleanPresenter.lastPath = newPath;
        }

        private Companion() {
        }
    }

    /**
     * 清理监听器，记录引擎上报的路径
     */
    private static CleanListener logListener = new CleanListener() {
        @Override
        public void onPathDeleted(String path) {
            CleanPresenter.Companion.setLastPath(path);
        }
    };
    /**
     * Static, so it is shared across presenter instances; it stays null until the first deleted
     * path is reported.
     */
    private static String lastPath;

}
