/*
 * Sets up the application process: multidex while the base context attaches, then at creation the
 * A/B cohort, the reminder service registration, a remote config refresh, an activity lifecycle
 * watcher, IronSource and a Facebook ad test device. It also answers the base application's hooks,
 * which are a set of event actions, residual database deletion before services start, and an
 * exception handler result. The companion exposes the running instance and the application context
 * to the rest of the app, as InputMethodHelper does.
 */
package com.albetix.clean.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import com.facebook.ads.AdSettings
import com.matrix.framework.DarkmagicApplication
import com.matrix.framework.services.DarkmagicCoreService
import com.sdk.ads.ironsource.helper.IronSourceHelper
import com.albetix.clean.appmanager.activity.AppManagerActivity
import com.albetix.clean.base.config.AbTestConfig
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.remoteconfig.RemoteConfigHelper
import com.albetix.clean.base.util.LanguageUtils
import com.albetix.clean.batterysaver.ui.BatterySaverActivity
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity
import com.albetix.clean.boost.memory.activity.DesktopBoostActivity
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity
import com.albetix.clean.clean.residual.ResidualDbHelper
import com.albetix.clean.clean.ui.ScanActivity
import com.albetix.clean.gamebooster.ui.GameListActivity
import com.albetix.clean.home.main.WelcomeActivity
import com.albetix.clean.home.notification.ReminderService
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity

class CleanBooster : DarkmagicApplication() {

  override val enabled: Boolean = true

  /**
   * MultiDex.install runs here rather than in onCreate so that secondary dex classes load before
   * any other startup code uses them.
   */
  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    MultiDex.install(this)
  }

  override fun onCreate() {
    super.onCreate()
    AbTestConfig.Companion.instance.assignCohortIfNeeded()
    DarkmagicCoreService.registerService(ReminderService::class.java)
    RemoteConfigHelper.INSTANCE.instance.refreshConfig(0L)
    registerActivityLifecycleCallbacks(ActivityWatcher())
    IronSourceHelper.init()
    // enabled is overridden to true, so this branch always runs.
    if (enabled) {
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH") //test id
    }
  }

  /**
   * Returns twenty action names to the base application. Being a hash set, any duplicate values
   * would collapse into one entry.
   */
  override fun userInspectMessages(): Set<String> = hashSetOf(
      EventActions.scanChildItemClickAction,
      EventActions.autoScanCompletedAction,
      EventActions.recommendItemClickAction,
      EventActions.resultAdLoadCompletedAction,
      EventActions.powerBoostStartAction,
      EventActions.powerBoostNextAction,
      EventActions.powerBoostExitAction,
      EventActions.powerBoostPkgAction,
      EventActions.backAppAction,
      EventActions.notificationAppAction,
      EventActions.notificationCleanStateAction,
      EventActions.notificationNumAction,
      EventActions.notificationSwitchAction,
      EventActions.recordNotificationAction,
      EventActions.remindNotificationUpdateAction,
      EventActions.bigFileIgnoreRemoveAction,
      EventActions.bigFileDelAction,
      EventActions.photoListChangedAction,
      EventActions.similarPhotoListChangedAction,
      EventActions.screenshotListChangedAction)

  override fun preAutoStartServices() {
    // Each call builds a new ResidualDbHelper just to start the asynchronous database deletion.
    val dbHelper = ResidualDbHelper(this)
    dbHelper.deleteDatabaseAsync()
  }


  /**
   * messageType is ignored, so every user-started path does the same deletion as the auto-start
   * path.
   */
  override fun preUserStartServices(messageType: Int) {
    val dbHelper = ResidualDbHelper(this)
    dbHelper.deleteDatabaseAsync()
  }

  override fun delayedUserStartServices() {}

  /**
   * Returns true for every throwable, whatever its type.
   */
  override fun whiteListExceptionHandler(e: Throwable): Boolean {
    return true
  }

  /**
   * Of all the lifecycle callbacks, only onActivityCreated does any work.
   */
  class ActivityWatcher : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {

    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
      // Applies the app's language to every created activity that is non-null.
      activity?.let {
        LanguageUtils.initLanguage(activity)
      }
      // A null activity fails each is check, so it never reaches EventTracker.init. Init runs
      // again on each creation of any of these nine screens, not only the first one.
      if(activity is ScanActivity
              || activity is MemoryBoostActivity
              || activity is CpuCoolerActivity
              || activity is BatterySaverActivity
              || activity is GameListActivity
              || activity is AppManagerActivity
              || activity is DesktopBoostActivity
              || activity is WelcomeActivity
              || activity is NotifiCleanActivity) {
        EventTracker.init()
      }
    }

  }

  companion object {
    /**
     * The as cast throws ClassCastException if the current application is not a CleanBooster.
     */
    @JvmStatic fun instance() = DarkmagicApplication.currentApplication() as CleanBooster

    /**
     * A getter, so appContext() is queried again on every access rather than cached.
     */
    @JvmStatic val context get() = DarkmagicApplication.appContext()
  }
}
