/*
 * Builds the home screen: it inflates the layout, binds the storage and RAM status views, the
 * circle boost button and the feature tiles, and sends every click to one handler. That handler
 * either starts a feature activity or asks the HomePresenter to act, and it tracks an analytics
 * event for each tile. The presenter is bound through this HomeView. The callbacks showRamUsage
 * and showStorageUsage fill the status views, colour them by threshold and animate their progress.
 * The stopped flag is cleared in onResume and set in onStop, and it decides whether a finished
 * boost may open its result. A DragableLayout fades a widget area as it is dragged, and the host
 * can collapse it through closeDragLayoutIfOpen.
 */
package com.albetix.clean.home.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.matrix.framework.ui.mvp.BaseMvpFragment
import com.matrix.framework.util.ColorUtils
import com.albetix.clean.appmanager.activity.AppManagerActivity
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.PermissionUtils
import com.albetix.clean.batterysaver.ui.BatterySaverActivity
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity
import com.albetix.clean.deviceinfo.DeviceInfoActivity
import com.albetix.clean.gamebooster.ui.GameListActivity
import com.albetix.clean.home.main.view.DragableLayout
import com.albetix.clean.home.main.view.ImageTextView
import com.albetix.clean.home.main.view.MainCircleButton
import com.albetix.clean.home.main.view.StatusView
import com.albetix.clean.notificationclean.db.NotificationSettingStore
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity
import com.albetix.clean.notificationclean.ui.NotifiGuideActivity

class MainFragment : BaseMvpFragment<HomePresenter>(), View.OnClickListener, HomeView {

    /**
     * Each call builds a new HomePresenter, through createPresenter, with this fragment as its
     * view.
     */
    override fun getPresenter(): HomePresenter {
        return createPresenter()
    }

    protected fun createPresenter(): HomePresenter {
        return HomePresenter(this)
    }

    private lateinit var mView: View
    /**
     * This is true from onStop until the next onResume. The boost callback in onClick reads it so
     * that the result screen is not opened while the fragment is not in the foreground.
     */
    private var stopped = false
    /**
     * This is assigned only in initViews. Calling closeDragLayoutIfOpen before onCreateView has
     * run would throw UninitializedPropertyAccessException.
     */
    private lateinit var dragLayout : DragableLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is not attached here because the fragment returns it and the framework attaches
        // it. initViews must run after this line because every lookup it makes goes through mView.
        mView = inflater.inflate(com.space.clean.R.layout.cm, container, false)
        initViews()
        return mView
    }

    override fun onResume() {
        super.onResume()

        // The presenter is asked to start usage monitoring on every resume, not only the first
        // one. The circle button is set back to its idle image.
        withPresenter { startUsageMonitor() }
        circleBoost.setIdleImage()

        stopped = false
    }

    /**
     * These are bound in initViews and written by showRamUsage, showStorageUsage and the boost
     * branch of onClick.
     */
    private lateinit var statusStorage: StatusView
    private lateinit var statusRam: StatusView
    private lateinit var circleBoost: MainCircleButton

    private fun initViews() {
        // The menu button and the game shortcut are handled by this fragment's onClick and are
        // told apart by view id.
        val btnMenu = mView.findViewById<View>(com.space.clean.R.id.gg)
        val btnGame = mView.findViewById<ImageView>(com.space.clean.R.id.f0)
        btnMenu.setOnClickListener(this)
        btnGame.setOnClickListener(this)


        mView.findViewById<TextView>(com.space.clean.R.id.og).text = getString(com.space.clean.R.string.app_name)

        statusStorage = mView.findViewById<StatusView>(com.space.clean.R.id.l6)
        statusRam = mView.findViewById<StatusView>(com.space.clean.R.id.l4)
        circleBoost = mView.findViewById<MainCircleButton>(com.space.clean.R.id.bo)

        statusStorage.tvCategory.text = getString(com.space.clean.R.string.status_storage)
        statusRam.tvCategory.text = getString(com.space.clean.R.string.status_ram)

        // The used and total labels start hidden. The usage callbacks below set their text but
        // never change their visibility.
        statusStorage.tvUsed.visibility = View.GONE
        statusStorage.tvTotal.visibility = View.GONE
        statusRam.tvUsed.visibility = View.GONE
        statusRam.tvTotal.visibility = View.GONE

        statusStorage.setOnClickListener(this)
        statusRam.setOnClickListener(this)
        circleBoost.setOnClickListener(this)

        // The first four tiles pass isNeedBg false, so they get only a title, an icon and the
        // click listener. Their descId of 0 is never resolved, because getString on it runs only
        // inside the background branch.
        setupItem(com.space.clean.R.id.b0, com.space.clean.R.string.main_clean, com.space.clean.R.mipmap.av, 0, false)
        setupItem(com.space.clean.R.id.b6,  com.space.clean.R.string.main_boost, com.space.clean.R.mipmap.aw, 0, false)
        setupItem(com.space.clean.R.id.ax, com.space.clean.R.string.battery_saver, com.space.clean.R.mipmap.aq, 0, false)
        setupItem(com.space.clean.R.id.b7, com.space.clean.R.string.notification_cleaner, com.space.clean.R.mipmap.ay, 0, false)
        // The remaining tiles keep the default isNeedBg true, so they also get a background and a
        // description. The app manager tile reuses its title string as its description.
        setupItem(com.space.clean.R.id.g5, com.space.clean.R.string.space_cleaner, com.space.clean.R.mipmap.b0, com.space.clean.R.string.space_cleaner_desc)
        setupItem(com.space.clean.R.id.ft,com.space.clean.R.string.game_boost, com.space.clean.R.mipmap.au, com.space.clean.R.string.game_boost_desc)
        setupItem(com.space.clean.R.id.fk, com.space.clean.R.string.main_cooler, com.space.clean.R.mipmap.ar, com.space.clean.R.string.cooler_desc)
        setupItem(com.space.clean.R.id.fn, com.space.clean.R.string.device_info, com.space.clean.R.mipmap.`as`, com.space.clean.R.string.device_info_desc)
        setupItem(com.space.clean.R.id.fx, com.space.clean.R.string.app_manager, com.space.clean.R.mipmap.ap, com.space.clean.R.string.app_manager)

        // This is captured by the offset listener below, which fades it as the drag layout moves.
        val widgetLayout = mView.findViewById<View>(com.space.clean.R.id.i6)

        dragLayout = mView.findViewById<DragableLayout>(com.space.clean.R.id.co)
        dragLayout.setArrow(com.space.clean.R.mipmap.az)
        dragLayout.setOffsetListener(object : DragableLayout.OffsetListener {
            override fun onOffset(offset: Float) {
                // Offsets outside 0 to 1 are ignored, so the alpha keeps its last value. For
                // example, an offset of 0.5 gives an alpha of about 0.267, and 0 makes the view
                // fully transparent.
                if (offset in 0f..1f) {
                    widgetLayout.alpha = 0.53333336f * offset
                }
            }
        })

    }

    /**
     * Every tile routes its clicks to onClick, so a viewId passed here needs a matching branch
     * there to do anything. Text colours are passed as resource ids.
     */
    private fun setupItem(viewId: Int, titleResId: Int, imgId: Int,
                              descId: Int, isNeedBg: Boolean = true) {
        val itemView = mView.findViewById<ImageTextView>(viewId) as ImageTextView
        itemView.setTitle(getString(titleResId))
        itemView.setTitleColor(com.space.clean.R.color.item_text_color_navy)
        itemView.setImageResource(imgId)
        itemView.setOnClickListener(this)
        if (isNeedBg) {
            itemView.setBackgroundResource(com.space.clean.R.drawable.be)
            itemView.setDesc(getString(descId))
            itemView.setDescColor(com.space.clean.R.color.item_text_color_navy)
        }
    }



    /**
     * The handler dispatches on view id. A null view or an unknown id matches no branch and does
     * nothing.
     */
    override fun onClick(view: View?) {

        when (view?.id) {
                com.space.clean.R.id.gg -> {
                    val activity = activity
                    // The drawer opens only when the host is MainActivity. Any other host ignores
                    // the tap.
                    if (activity is MainActivity) {
                        activity.openDrawer()
                    }
                }

                com.space.clean.R.id.f0 -> {
                    startActivity(Intent(activity, GameListActivity::class.java))
                    EventTracker.track(EventNames.gameListShortcut)
                }

                // scanJunk reports the boosted size. The button then resets its animation, and
                // only when that finishes is the result opened, provided the fragment has not been
                // stopped in the meantime. The event below is tracked at click time, before the
                // scan completes.
                com.space.clean.R.id.bo -> {
                    withPresenter {
                        scanJunk { boostedSize ->
                            circleBoost.resetAnimation {
                                if (!stopped) {
                                    openResult(boostedSize)
                                }
                            }
                        }
                    }
                    EventTracker.track(EventNames.circleBoost)
                }

                // The storage status view and the clean tile both call openScan but log different
                // events. The same pairing holds for the RAM status view and the boost tile.
                com.space.clean.R.id.l6 -> {
                    withPresenter { openScan() }
                    EventTracker.track(EventNames.storageStatus)
                }

                com.space.clean.R.id.l4 -> {
                    startActivity(Intent(activity, MemoryBoostActivity::class.java))
                    EventTracker.track(EventNames.ramStatus)
                }

                com.space.clean.R.id.b6 -> {
                    startActivity(Intent(activity, MemoryBoostActivity::class.java))
                    EventTracker.track(EventNames.mainBoost)
                }

                com.space.clean.R.id.b0 ->  {
                    withPresenter { openScan() }
                    EventTracker.track(EventNames.mainClean)
                }

                com.space.clean.R.id.ax -> {
                    startActivity(Intent(activity, BatterySaverActivity::class.java))
                    EventTracker.track(EventNames.batterySaver)
                }

                com.space.clean.R.id.b7 -> {
                    // The cleaner opens only when notification listener access is granted and
                    // cleaning is enabled in the store. Otherwise the guide opens. The event is
                    // tracked in either case.
                    if (PermissionUtils.isNotificationListenerEnabled(CleanBooster.context) &&
                            NotificationSettingStore.instance.cleanEnabled) {
                        startActivity(Intent(activity, NotifiCleanActivity::class.java))
                    } else {
                        startActivity(Intent(activity, NotifiGuideActivity::class.java))
                    }
                    EventTracker.track(EventNames.notificationCleaner)
                }

                com.space.clean.R.id.ft -> {
                    // The game list is also reached from the shortcut in the f0 branch, which logs
                    // a different event.
                    startActivity(Intent(activity, GameListActivity::class.java))
                    EventTracker.track(EventNames.gameBoost)
                }

                com.space.clean.R.id.fk -> {
                    startActivity(Intent(activity, CpuCoolerActivity::class.java))
                    EventTracker.track(EventNames.cpuCooler)
                }

                com.space.clean.R.id.fn -> {
                    val intent = Intent(activity, DeviceInfoActivity::class.java)
                    // This extra tells DeviceInfoActivity to show its overview type.
                    intent.putExtra(CleanConfig.deviceTypeKey, CleanConfig.overviewType)
                    startActivity(intent)
                    EventTracker.track(EventNames.deviceInfo)
                }

                com.space.clean.R.id.fx -> {
                    startActivity(Intent(activity, AppManagerActivity::class.java))
                    EventTracker.track(EventNames.appManager)
                }

                com.space.clean.R.id.g5 -> {
                    withPresenter { openSpaceClean() }
                    EventTracker.track(EventNames.spaceCleaner)
                }
            }
        }

    /**
     * The percentage reduces to 100 times the fraction, and toInt truncates it: 0.734 gives 73.4,
     * which is shown as "73%". The total is prefixed with a slash so that it reads after the used
     * value.
     */
    override fun showRamUsage(fraction: Float, used: String, total: String) {

        statusRam.tvUsed.text = used
        statusRam.tvTotal.text = "/$total"
        statusRam.tvState.text = "${(100*100*fraction/100).toInt()}%"

        updateStatusProgress(statusRam, fraction)
    }

    override fun showStorageUsage(fraction: Float, used: String, total: String) {
        statusStorage.tvUsed.text = used
        statusStorage.tvTotal.text = "/$total"
        statusStorage.tvState.text = "${(100*100*fraction/100).toInt()}%"

        updateStatusProgress(statusStorage, fraction)
    }

    /**
     * Fractions up to 0.5 get green, those above 0.5 up to the 0.8 bound get yellow, and all
     * others get red. For example, 0.3 is green, 0.75 is yellow and 0.9 is red. The colour is set
     * before the progress animates.
     */
    private fun updateStatusProgress(statusView : StatusView, fraction: Float){
        if (fraction <= 0.5) {
            statusView.setProgressColor(
                    ColorUtils.getColor2(activity, com.space.clean.R.color.status_green))
        } else if (fraction > 0.5 && fraction <= 0.8) {
            statusView.setProgressColor(
                    ColorUtils.getColor2(activity, com.space.clean.R.color.status_yellow))
        } else {
            statusView.setProgressColor(
                    ColorUtils.getColor2(activity, com.space.clean.R.color.status_red))
        }

        statusView.animateProgress(fraction)
    }

    override fun onStop() {
        super.onStop()
        // The next onResume clears this flag, so the boost result can open again.
        stopped = true
    }

    /**
     * This returns true only when it actually collapsed an expanded layout, so the caller can tell
     * whether this call consumed the action.
     */
    fun closeDragLayoutIfOpen() : Boolean{
        var closed = false
        if (dragLayout.isExpanded) {
            closed = true
            dragLayout.collapse()
        }
       return closed
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
