/*
 * Declares the screen callbacks CleanPresenter calls through withView, covering scan progress,
 * paths, per-category start, totals and completion, the cleaning title, selected and total sizes,
 * and the ordered result groups once scanning ends.
 */
package com.albetix.clean.clean.ui;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.clean.engine.CleanEngine.ResultItem;
import com.albetix.clean.clean.engine.model.ScanCategory;

import java.util.List;

/**
 * View contract for the clean screen presenter
 */
public interface CleanView extends ActivityView {
    void showProgress(float progress);

    void showTitle(String title);

    void showCategory(ScanCategory category);

    void showCategoryTotals(ScanCategory category, long value, long total);

    void showPath(String path);

    void showCategoryDone(ScanCategory category);

    void showTotals(long selected, long cacheSize);

    void showResults(List<ResultItem> itemGroups, long cacheSize);
}
