/*
 * Builds the cards shown below a result screen. It reads the card configs from remote config off
 * the main thread, then on the UI thread adds, for each config in order, a native ad, a promotion
 * card or a card recommending another feature. resultTypes holds the features not yet recommended.
 * The feature just finished is removed first, and each function card uses up the head of the list,
 * so repeated function configs recommend different features. The battery card fills a row of app
 * icons in the background and is attached only when that work ends; if no processes are found, it
 * falls through to the next feature. Clicking a feature card sends a recommend-item action
 * carrying the feature type over MessageBus and logs an event.
 */
package com.albetix.clean.home.result.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.message.MessageBus
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.ad.AdLoader
import com.albetix.clean.base.ad.AdListener
import com.albetix.clean.base.ad.AdPlacement
import com.albetix.clean.base.ad.DarkmagicAdView
import com.albetix.clean.base.ad.nativead.BaseAdView
import com.albetix.clean.base.remoteconfig.RemoteConfigHelper
import com.albetix.clean.base.remoteconfig.ResultCard
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.base.util.StoreNavigator
import com.albetix.clean.clean.engine.ProcessCleaner
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@SuppressLint("InflateParams")
class ResultCards(private val adLoader: AdLoader?) {

    /**
     * Once set, later ads are appended instead of inserted at the top, so only the first ad to
     * load takes index 0.
     */
    private var topAdAdded = false

    private var loading = false

    private val context: Context

    /**
     * Feature types still available to recommend, in priority order; index 0 is always the next
     * one addFirstResultCard shows.
     */
    private val resultTypes: ArrayList<String>

    private val typePromotion = "promotion"
    private val typeFunction = "function"
    private val typeAd = "ad"

    /**
     * Starts true, so the first ad config requests RESULT_NATIVE_2. Any ad config sets it false,
     * so every later one requests RESULT_NATIVE_1.
     */
    private var useSecondAdSlot = true

    init {
        context = CleanBooster.context
        // This order sets recommendation priority: with cleanType finished, the first function
        // card is the battery card, then booster, then cpu.
        resultTypes = arrayListOf(CleanConfig.hibernateType, CleanConfig.cleanType, CleanConfig.boosterType, CleanConfig.cpuType)
    }

    fun showResults(resultType: String, parent: ViewGroup) {
        doAsync {
            // Removing the finished feature keeps it from being recommended again; a type not in
            // the list leaves it unchanged.
            resultTypes.remove(resultType)
            val resultConfigs = RemoteConfigHelper.INSTANCE.getInstance().getResultConfigs()

            uiThread {
                // Cards are added in config order, but ad cards and the battery card appear only
                // when their async work completes.
                for (i in resultConfigs.indices) {
                    addResultCard(parent, resultConfigs[i], i)
                }
            }
        }
    }

    /**
     * Config types other than ad, function and promotion add nothing.
     */
    private fun addResultCard(parent: ViewGroup, config: ResultCard, index: Int) {
        val type = config.type
        if (typeAd == type) {
            addNativeAd(parent)
            // This is set after the load request is made, so it only changes the placement of the
            // next ad config.
            useSecondAdSlot = false
        } else if (typeFunction == type) {
            addFirstResultCard(parent)
        } else if (typePromotion == type) {
            val view = LayoutInflater.from(context).inflate(R.layout.bl, null)
            val icon = view.findViewById<View>(R.id.el) as ImageView
            val title = view.findViewById<View>(R.id.og) as TextView
            val desc = view.findViewById<View>(R.id.mu) as TextView
            val btText = view.findViewById<View>(R.id.ap) as TextView

            val iconUrl = config.iconUrl?.trim()
            Glide.with(context).load(iconUrl).into(icon)
            title.text = config.title
            desc.text = config.desc

            // btUrl is force-unwrapped at click time, so a promotion without a button URL throws
            // when tapped.
            view.setOnClickListener { StoreNavigator.openUrl(config.btUrl!!) }

            btText.text = config.btText


            parent.addView(view, parent.childCount)
        }

    }

    /**
     * Does nothing when no AdLoader was given. The card is built only in the onAdLoaded callback,
     * so an ad's position depends on load order, not config order.
     */
    private fun addNativeAd(parent: ViewGroup) {
        val placement =
            if (useSecondAdSlot) AdPlacement.RESULT_NATIVE_2
            else AdPlacement.RESULT_NATIVE_1
        adLoader?.load(
            placement,
            object : AdListener {
                override fun onAdLoaded(ad: BaseAdView) {
                    loading = topAdAdded
                    val adContainer =
                        LayoutInflater.from(context).inflate(R.layout.db, null)
                    val adView = adContainer.findViewById<View>(R.id.a8) as DarkmagicAdView
                    adView.imageWidth = adContainer.width
                    adView.visibility = View.VISIBLE
                    adView.ad = ad
                    adView.bindHeadline(R.id.a7)
                    adView.bindBody(R.id.a2)
                    adView.bindCallToAction(R.id.a0)
                    adView.bindIcon(R.id.a4)
                    adView.bindImage(R.id.a5, R.id.a6)
                    adView.renderAd(R.id.a1)
                    adView.registerViews()

                    // The first ad to load goes above every existing card, even if its config came
                    // after function or promotion cards.
                    if (!topAdAdded) {
                        parent.addView(adContainer, 0)
                        topAdAdded = true
                    } else {
                        parent.addView(adContainer, parent.childCount)
                    }
                    // The load event is chosen by the placement the ad reports, not by
                    // useSecondAdSlot at request time.
                    if (ad.adPosition == AdPlacement.RESULT_NATIVE_1) {
                        EventTracker.track(EventNames.resultNative1Loaded)
                    } else {
                        EventTracker.track(EventNames.resultNative2Loaded)
                    }
                }

                override fun onAdClicked(ad: BaseAdView) {
                    if (ad.adPosition == AdPlacement.RESULT_NATIVE_1) {
                        EventTracker.track(EventNames.resultNative1Clicked)
                    } else {
                        EventTracker.track(EventNames.resultNative2Clicked)
                    }
                }

                // A failed load adds no view and logs nothing.
                override fun onAdFailed(error: String) {
                }
            })

    }

    /**
     * With the list empty, a function config adds no card.
     */
    private fun addFirstResultCard(parent: ViewGroup) {
        if (resultTypes.size > 0) {
            val resultType = resultTypes[0]
            val view =
                if (resultType == CleanConfig.hibernateType) LayoutInflater.from(context).inflate(R.layout.av, null)
                else LayoutInflater.from(context).inflate(R.layout.bl, null)
            val icon = view.findViewById<View>(R.id.el) as ImageView
            val title = view.findViewById<View>(R.id.og) as TextView
            val desc = view.findViewById<View>(R.id.mu) as TextView
            val btText = view.findViewById<View>(R.id.ap) as TextView


            // The battery branch neither removes the type nor adds the view here; showAppIconRow
            // does both, the adding after its background work.
            if (resultType == CleanConfig.hibernateType) {
                icon.setImageResource(R.mipmap.bn)
                title.text = context.getString(R.string.battery_saver)
                btText.text = context.getString(R.string.boost)
                showAppIconRow(view, parent)
                view.setOnClickListener(BatteryClickListener)

                EventTracker.track(EventNames.batteryShown)
            } else {
                if (resultType == CleanConfig.cleanType) {
                    icon.setImageResource(R.mipmap.bp)
                    title.text = context.getString(R.string.main_clean)
                    desc.text = context.getString(R.string.recommend_clean_desc)
                    btText.text = context.getString(R.string.recommend_clean_now)
                    view.setOnClickListener(CleanClickListener)
                    EventTracker.track(EventNames.cleanShown)
                } else if (resultType == CleanConfig.boosterType) {
                    icon.setImageResource(R.mipmap.bo)
                    title.text = context.getString(R.string.main_boost)
                    desc.text = context.getString(R.string.recommend_boost_desc)
                    btText.text = context.getString(R.string.recommend_boost_now)
                    view.setOnClickListener(BoostClickListener)
                    EventTracker.track(EventNames.boostShown)
                } else if (resultType == CleanConfig.cpuType) {
                    icon.setImageResource(R.mipmap.bq)
                    title.text = context.getString(R.string.main_cooler)
                    desc.text = context.getString(R.string.recommend_cooler_desc)
                    btText.text = context.getString(R.string.recommend_cool_now)
                    view.setOnClickListener(CoolerClickListener)
                    EventTracker.track(EventNames.coolerShown)
                }
                // The head is removed before adding, so the next function config in the same pass
                // sees the next feature.
                resultTypes.removeAt(0)
                parent.addView(view, parent.childCount)
            }
        }
    }


    /**
     * Each listener is a stateless singleton shared by every card it is attached to.
     */
    object CleanClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            MessageBus.send(
                EventActions.recommendItemClickAction,
                CleanConfig.typeKey,
                CleanConfig.cleanType
            )
            EventTracker.track(EventNames.cleanClicked)
        }


    }

    object BatteryClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            MessageBus.send(
                EventActions.recommendItemClickAction,
                CleanConfig.typeKey,
                CleanConfig.hibernateType
            )
            EventTracker.track(EventNames.batteryClicked)
        }


    }

    object BoostClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            MessageBus.send(
                EventActions.recommendItemClickAction,
                CleanConfig.typeKey,
                CleanConfig.boosterType
            )
            EventTracker.track(EventNames.boostClicked)
        }


    }

    object CoolerClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            MessageBus.send(EventActions.recommendItemClickAction, CleanConfig.typeKey, CleanConfig.cpuType)
            EventTracker.track(EventNames.coolerClicked)
        }
    }

    /**
     * Removing the head here, synchronously, lets later configs in the same loop move on to the
     * next feature while the icons load. The battery card is attached only in a later UI callback,
     * so it can end up after cards added in the meantime.
     */
    private fun showAppIconRow(view: View, parent: ViewGroup) {
        resultTypes.removeAt(0)


        val linearLayout = view.findViewById<View>(R.id.gw) as LinearLayout
        linearLayout.visibility = View.VISIBLE

        doAsync {
            val pm = PackageHelper.create().packageManager
            // Collecting processes and loading icons happen on the background thread; only view
            // changes are posted to the UI thread.
            val runningProcesses = ProcessCleaner(CleanBooster.context).collectProcesses()
            if (runningProcesses.size > 0) {
                uiThread { }
                // At most four icons; the fourth or the last one is the placeholder icon.
                for (i in runningProcesses.indices) {
                    // Indices above 3 are skipped, so at most four icons are shown.
                    if (i > 3) continue
                    var drawable: Drawable?
                    if (i == 3 || i == runningProcesses.size - 1) {
                        drawable =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                context.getDrawable(R.mipmap.r)
                            else context.resources.getDrawable(R.mipmap.r)
                    } else {
                        val packageInfo =
                            pm.getPackageInfo(runningProcesses[i].description, 0)
                        drawable = packageInfo.applicationInfo.loadIcon(pm)
                    }
                    // Each icon is posted as its own UI task, capturing the drawable found for
                    // that index.
                    uiThread {
                        val imageView = ImageView(context)
                        val params =
                            LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 32f).toInt(), DisplayUtils.dpToPx(context, 32f).toInt())
                        params.leftMargin = DisplayUtils.dpToPx(context, 8f).toInt()
                        imageView.layoutParams = params
                        // An icon that did not resolve is dropped along with its view, so the row
                        // can hold fewer than four icons.
                        if (drawable != null) {
                            linearLayout.addView(imageView)
                            imageView.setImageDrawable(drawable)
                        }
                    }
                }

                uiThread {
                    val desc = view.findViewById<View>(R.id.mu) as TextView
                    // The count is every collected process, not just the icons shown: 6 processes
                    // give "6" beside four icons.
                    desc.text = Html.fromHtml(
                        context.getString(R.string.recommend_battery_desc, runningProcesses.size.toString() + ""))
                    parent.addView(view, parent.childCount)
                }

            } else {
                // With no processes the battery card is dropped. Because hibernateType has already
                // been removed, this recommends the next feature in the list instead.
                uiThread {
                    addFirstResultCard(parent)
                }
            }
        }

    }

}
