/*
 * Shows the power boost screen. The activity gives its base class a new BoostPresenter through
 * createPresenter and inflates its layout in onCreate. It also keeps a per-activity cache of views
 * looked up by id.
 */
package com.albetix.clean.powerboost.ui;

import android.os.Bundle;
import android.view.View;

import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity;
import com.space.clean.R;

import java.util.HashMap;

public final class PowerBoostActivity extends DarkmagicMVPAppCompatActivity<BoostPresenter> implements PowerBoostView {
    /**
     * Maps view ids to the views found for them; it stays null until the first lookup.
     */
    private HashMap viewCache;

    /**
     * Passes this activity, as a PowerBoostView, to the presenter it builds.
     */
    protected BoostPresenter createPresenter() {
        return new BoostPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_power_boost);
    }

    // Looks up a view once and keeps it for later calls.
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        // A null lookup result is stored too, but get then returns null again, so an id with no
        // view is searched on every call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

}
