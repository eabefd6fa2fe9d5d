package com.albetix.clean.base.ad

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.ads.MediaView
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAdView
import com.albetix.clean.base.ad.nativead.BaseAdView
import com.albetix.clean.base.ad.nativead.FacebookNativeAdView
import com.albetix.clean.base.ad.nativead.NativeAdAdapter

/**
 * Custom view used for ads.
 */
class DarkmagicAdView : FrameLayout {

  /**
   * After a NativeAdAdapter is assigned, at most one of these two is non-null, matching the ad
   * kind.
   */
  private var appInstallAdView: NativeAppInstallAdView? = null
  private var contentAdView: NativeContentAdView? = null
  var ad: BaseAdView? = null
    set(value) {
      // Assigning the same ad again does nothing.
      if (field != value) {
        field = value
        if (value is NativeAdAdapter) {
          appInstallAdView = null
          contentAdView = null
          val adContainer = ensureNativeContainer(value)

          // Move any further child view(s) of the root into the ad container
          if (adContainer != null && childCount > 1) {
            val numCustomViews = childCount - 1
            moveChildren(this, adContainer, 1, numCustomViews)
          }
        } else {
          // For other ad types, a native template left at index 0 is unwrapped and its children go
          // back to the root.
          val firstChild = getChildAt(0)

          // Move non-ad view(s) to the root, then remove ad template view
          if (firstChild is NativeAppInstallAdView || firstChild is NativeContentAdView) {
            val adTemplate = firstChild as ViewGroup
            moveChildren(adTemplate, this, 0, adTemplate.childCount - 1)
            removeView(adTemplate)
          }
        }
      }
    }
  var imageWidth = 0

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  fun setHarshMode(enabled: Boolean) {
    ad?.enabled = enabled
  }


  /**
   * Returns a container only when a new one was made. It returns null when the existing template
   * is reused or the adapter has neither ad kind, and the setter then moves nothing.
   */
  private fun ensureNativeContainer(adapter: NativeAdAdapter): ViewGroup? {
    var adContainer: ViewGroup? = null

    val existingView = getChildAt(0)

    if (adapter.isAppInstallAdLoaded) {
      if (existingView is NativeAppInstallAdView) {
        appInstallAdView = existingView
      } else {
        appInstallAdView = NativeAppInstallAdView(context)
        adContainer = appInstallAdView
      }
    } else if (adapter.isContentAdLoaded) {
      if (existingView is NativeContentAdView) {
        contentAdView = existingView
      } else {
        contentAdView = NativeContentAdView(context)
        adContainer = contentAdView
      }
    }

    if (adContainer != null) {
      // The old template is unwrapped first, before the new container takes its place.
      if (existingView is NativeAppInstallAdView || existingView is NativeContentAdView) {
        val adTemplate = existingView as ViewGroup
        moveChildren(adTemplate, this, 0, adTemplate.childCount - 1)
        removeView(adTemplate)
      }
      addView(adContainer, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    return adContainer
  }


  /**
   * Convenience method for moving subsequent child views from the source ViewGroup
   * to the destination ViewGroup. Used to migrate child view(s) (if any) between the root [DarkmagicAdView]
   * and any other ViewGroup.

   * @param src    source ViewGroup to move views
   * *
   * @param dst    destination ViewGroup to move views
   * *
   * @param start  index of first view to move
   * *
   * @param number number of views to move
   */
  private fun moveChildren(src: ViewGroup, dst: ViewGroup, start: Int, number: Int) {
    // Views are removed from the highest index down, so the lower indices stay valid. Adding them
    // back in reverse keeps their order. For example, start 1 and number 2 remove c2 then c1, then
    // add c1 then c2.
    val views = ArrayList<View>()
    for (i in number + start - 1 downTo start) {
      views.add(src.getChildAt(i))
      src.removeViewAt(i)
    }
    for (i in views.indices.reversed()) {
      dst.addView(views[i])
    }
  }

  /**
   * Assigns an ad headline and stores the reference for full ad view integration.
   *
   * @param resId resource ID of headline.
   */
  fun bindHeadline(resId: Int) {
    // ad must be set, or !! throws. An empty title hides the view only while ad.enabled; otherwise
    // the view is left as it is.
    val headline = findViewById<View>(resId) as TextView

    if (TextUtils.isEmpty(ad!!.title)) {
      if (ad!!.enabled) {
        headline.visibility = View.GONE
      }
    } else {
      headline.text = ad!!.title
      headline.visibility = View.VISIBLE
      // The content view is used only when appInstallAdView is null.
      appInstallAdView?.setHeadlineView(headline)
          ?: contentAdView?.setHeadlineView(headline)
    }
  }


  /**
   * Assigns an ad body and stores the reference for full ad view integration.

   * @param resId resource ID of body.
   */
  fun bindBody(resId: Int) {
    val body = findViewById<View>(resId) as TextView

    if (TextUtils.isEmpty(ad!!.description)) {
      if (ad!!.enabled) {
        body.visibility = View.GONE
      }
    } else {
      body.text = ad!!.description
      body.visibility = View.VISIBLE
      appInstallAdView?.setBodyView(body)
          ?: contentAdView?.setBodyView(body)
    }
  }

  /**
   * Assigns a call to action and stores the reference for full ad view integration.
   *
   * @param resId resource ID of call to action.
   */
  fun bindCallToAction(resId: Int) {
    val callToAction = findViewById<View>(resId) as TextView

    if (TextUtils.isEmpty(ad!!.callToAction)) {
      if (ad!!.enabled) {
        callToAction.visibility = View.GONE
      }
    } else {
      callToAction.text = ad!!.callToAction
      callToAction.visibility = View.VISIBLE
      appInstallAdView?.setCallToActionView(callToAction)
          ?: contentAdView?.setCallToActionView(callToAction)
    }
  }

  /**
   * Assigns an icon image and stores the reference for full ad view integration.

   * @param resId resource ID of icon.
   */
  fun bindIcon(resId: Int) {
    val icon = findViewById<View>(resId) as ImageView

    // The icon is registered only with the app-install view.
    if (ad!!.loadIcon(icon)) {
      appInstallAdView?.setIconView(icon)
    }
  }

  /**
   * Assigns an image to a view and stores the reference for full ad view integration.

   * @param resId resource ID of image.
   */
  fun bindImage(resId: Int, mediaResId: Int) {
    val image = findViewById<View>(resId) as ImageView
    var mediaView: MediaView? = null
    // A mediaResId of 0 or less means no media view is looked up.
    if(mediaResId>0) {
      mediaView = findViewById<View>(mediaResId) as MediaView?
    }
    // Facebook ads use the MediaView when one exists. All other ads use the ImageView and hide the
    // media view.
    if (ad is FacebookNativeAdView) {
      if (mediaView == null) {
        sizeToAspectRatio(image)
        ad!!.loadCoverImage(image)
        image.visibility = View.VISIBLE
      } else {
        sizeToAspectRatio(mediaView)
        (ad as FacebookNativeAdView).bindMediaView(mediaView)
        mediaView.visibility = View.VISIBLE
        image.visibility = View.GONE
      }
    } else {
      sizeToAspectRatio(image)
      ad!!.loadCoverImage(image)
      image.visibility = View.VISIBLE
      mediaView?.visibility = View.GONE
      if(appInstallAdView!=null)  {
        appInstallAdView?.setImageView(image)
      } else contentAdView?.setImageView(image)

    }
  }

  /**
   * Renders the ad's AdChoices overlay into the given [FrameLayout].

   * @param resId resource ID of frame that holds the AdChoices overlay.
   */
  fun renderAd(resId: Int) {
    ad?.addAdChoices(context, findViewById<FrameLayout>(resId)!!)
  }

  /**
   * Registers view for tracking clicks and impressions with available APIs.
   */
  fun registerViews() {
    if (ad is NativeAdAdapter) {
      // Native ads register their wrapper at index 0; others register the root.
      ad?.registerView(getChildAt(0))
    } else {
      ad?.registerView(this)
    }
  }

  /**
   * Call them when ad is no longer in use to free up resources.
   */
  fun destroyAd() {
    ad?.onDestroy()
  }


  private fun <T : View> sizeToAspectRatio(view: T): T {
    // A positive imageWidth overrides the measured width.
    val w = if (imageWidth > 0) imageWidth else view.width

    if (w > 0) {
      val lp = view.layoutParams
      if (lp != null) {
        lp.width = w
        // Keeps a 1.91:1 ratio; for example, a width of 382 gives a height of 200.
        lp.height = (w / 1.91f).toInt()
        view.requestLayout()
      }
    } else {
      // Before layout the width is 0, so sizing waits for a layout pass. The listener removes
      // itself, runs once, then retries; if the width is still 0, it adds another listener.
      view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          // removeOnGlobalLayoutListener exists from API 16; older versions only have
          // removeGlobalOnLayoutListener.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
          } else {
            view.viewTreeObserver.removeGlobalOnLayoutListener(this)
          }
          sizeToAspectRatio(view)
          this@DarkmagicAdView.requestLayout()
        }
      })
    }

    return view
  }
}
