/*
 * Shows the notification-cleaner settings: a master on/off switch and a searchable list of per-app
 * rules. onCreate binds the views, then loadData works on a background thread. It matches the
 * stored rules against the apps that have launcher entries, fills in missing icons, then on the UI
 * thread hands the reordered list to the adapter, shows it and stops the spinner. The rules and
 * adapter fields are shared between that load and the switch and search callbacks, and both stay
 * null until the load completes.
 */
package com.albetix.clean.notificationclean.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.notificationclean.NotificationCleanManager
import com.albetix.clean.notificationclean.db.NotificationSettingStore
import com.albetix.clean.notificationclean.db.NotificationRuleStore
import com.albetix.clean.notificationclean.db.NotificationRuleStore.NotificationRule
import com.albetix.clean.notificationclean.ui.adapter.NotifiSwitchAdapter
import com.albetix.clean.notificationclean.view.SearchView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NotifiSetActivity : DarkmagicAppCompatActivity(), View.OnClickListener, SearchView.OnQueryListener {
    /**
     * These lateinit views are assigned in initViews, so reading any of them before onCreate has
     * called initViews throws.
     */
    private lateinit var switchAll: SwitchCompat
    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var imgLoading: ImageView
    private lateinit var shadowView: View

    /**
     * Null until the background load assigns it; that load then edits it in place. The same list
     * is later given to the adapter and reused as the source for every search filter.
     */
    private var rules: ArrayList<NotificationRule>? = null
    /**
     * Created only inside the uiThread block, so a non-null value also means loading has finished.
     */
    private var adapter: NotifiSwitchAdapter? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ah)
        initViews()
        // Must follow initViews, since loadData starts animating imgLoading straight away.
        loadData()
        EventTracker.track(EventNames.notifySettingShow)
    }

    private fun initViews() {
        val back = findViewById<View>(R.id.gg)
        switchAll = findViewById<View>(R.id.lg) as SwitchCompat
        val title = findViewById<View>(R.id.og) as TextView
        imgLoading = findViewById<View>(R.id.ep) as ImageView
        shadowView = findViewById<View>(R.id.ou)

        title.text = getString(R.string.notification_cleaner)
        back.setOnClickListener(this)
        switchAll.setOnClickListener(this)
        // Only the switch is set from the stored flag here; the shadow overlay is matched to it
        // only after loading.
        switchAll.isChecked = NotificationSettingStore.instance.cleanEnabled

        searchView = findViewById<View>(R.id.kh) as SearchView
        searchView.attachActivity(this)
        searchView.setHint(getString(R.string.app_fragment_hint))
        recyclerView = findViewById<View>(R.id.jc) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun startLoadingAnimation() {
        // A pivot of 0.5 relative to the view spins the image around its own centre, one turn per
        // 500 ms, until clearAnimation runs after loading.
        val anim = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 500
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        imgLoading.startAnimation(anim)
    }

    private fun loadData() {
        startLoadingAnimation()

        doAsync {
            val packageHelper = PackageHelper.create()
            // A package with several launcher activities yields one entry per activity.
            val launchables = packageHelper.getLauncherActivities(packageManager)
            rules = NotificationRuleStore.instance.getAll()
            // Rules are synced with the launcher entries: new packages are added and stale rules
            // are dropped.
            run {
                launchables.forEach { info ->
                    // find new
                    val exist = rules!!.any {
                        TextUtils.equals(info.activityInfo.packageName, it.packageName)
                    }
                    if (!exist) {
                        val packageName = info.activityInfo.packageName
                        val appName = info.loadLabel(packageManager).toString()
                        NotificationRuleStore.instance.addRule(packageName, appName, false)
                        // Adding to the in-memory list as well as the store means a second
                        // launcher entry for the same package finds the rule and is not inserted
                        // twice.
                        rules!!.add(NotificationRule(appName, packageName, false))
                    }
                }
            }
            run {
                // remove rules whose package is no longer listed
                val iter = rules!!.iterator()
                while (iter.hasNext()) {
                    val rule = iter.next()
                    val exist = launchables.any {
                        TextUtils.equals(it.activityInfo.packageName, rule.packageName)
                    }
                    if (!exist) {
                        NotificationRuleStore.instance.removeRule(rule.packageName)
                        iter.remove()
                    }
                }
            }

            val count = rules!!.size
            // With no rules, 0..-1 is empty and the loop is skipped. A rule keeps a null icon when
            // none is found for its package.
            for (i in 0..count - 1) {
                val rule = rules!!.get(i)
                if (rule.icon == null) {
                    val icon = PackageHelper.create().getAppIconByPackage(rule.packageName)
                    if (icon != null) {
                        rule.icon = icon
                    }
                }
            }
            uiThread {
                adapter = NotifiSwitchAdapter(this@NotifiSetActivity)
                // moveSelfToEnd reorders `rules` in place, so later search filtering
                // starts from the same order as the list shown.
                adapter!!.setItems(moveSelfToEnd(rules!!))
                recyclerView.adapter = adapter
                // The shadow stays visible over the list while cleaning is disabled, and onClick
                // toggles it in step with the setting.
                if (NotificationSettingStore.instance.cleanEnabled == false) {
                    shadowView.visibility = View.VISIBLE
                } else {
                    shadowView.visibility = View.GONE
                }
                searchView.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                imgLoading.clearAnimation()
                imgLoading.visibility = View.GONE
            }
        }
    }

    // Moves pinned rules to the end of the list, the app's own rule last.
    private fun moveSelfToEnd(rules: ArrayList<NotificationRule>): ArrayList<NotificationRule> {
        var selfRule: NotificationRule? = null
        var moved = ArrayList<NotificationRule>()
        val iterator = rules.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.pinned) {
                // packageName here is this activity's own Context.packageName. For example, [A
                // pinned, B, Self pinned, C pinned] becomes [B, A, C, Self]. A rule for this app
                // that is not pinned stays where it was.
                if (next.packageName == packageName) {
                    selfRule = next
                } else {
                    moved.add(next)
                }
                iterator.remove()
            }
        }
        if (selfRule != null) {
            moved.add(selfRule)
        }
        rules.addAll(moved)
        return rules
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gg -> {
                onBackPressed()
            }
            R.id.lg -> {
                // When the listener runs, the click has already flipped isChecked, so this reads
                // the new state. Turning the switch on takes effect at once.
                if (switchAll.isChecked) {
                    NotificationSettingStore.instance.cleanEnabled = true
                    shadowView.visibility = View.GONE
                    MessageBus.send(EventActions.notificationSwitchAction)
                    EventTracker.track(EventNames.notifySwitchOn)
                } else {
                    // Turning the switch off is undone straight away. The setting changes only if
                    // the user picks the positive button. The negative button has no listener, so
                    // choosing it just closes the dialog and leaves cleaning on.
                    switchAll.isChecked = true
                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.notification_cleaner))
                            .setMessage(getString(R.string.enable_notify_tip))
                            .setPositiveButton(getString(R.string.yes), object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, i: Int) {
                                    switchAll.isChecked = false
                                    NotificationSettingStore.instance.cleanEnabled = false
                                    shadowView.visibility = View.VISIBLE
                                    // Turning cleaning off also cancels the cleaning notification,
                                    // a step the "on" branch has no counterpart for.
                                    NotificationCleanManager.instance.cancelCleanNotification()
                                    // Both branches send the same action after saving the flag, so
                                    // whoever receives it must read the stored setting to learn
                                    // the new state.
                                    MessageBus.send(EventActions.notificationSwitchAction)
                                    EventTracker.track(EventNames.notifySwitchOff)
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .create()
                            .show()
                }
            }
        }
    }

    override fun onQueryTextSubmit(query: String) {
        // The adapter exists only after loading finishes. By then `rules` has been set, so
        // the `!!` cannot fail once this check passes.
        if (adapter != null) {
            // Filtering always starts from the full rules list rather than the adapter's current
            // items, so each query is matched against every app.
            adapter!!.filterItems(rules!!, query)
        }
    }

    override fun onQueryTextChange(newText: String) {
        if (adapter != null) {
            // Every keystroke runs the same full filtering as a submit.
            adapter!!.filterItems(rules!!, newText)
        }
    }

    override fun onSearchClosed() {
    }
}
