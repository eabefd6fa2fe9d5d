// Stand-in for the maker's application framework base class (not served anywhere): holds the
// current application, and once the subclass's onCreate has run, calls the pre-start hook and
// starts the services registered with DarkmagicCoreService.
package com.matrix.framework

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.matrix.framework.services.DarkmagicCoreService

abstract class DarkmagicApplication : Application() {

  open val enabled: Boolean = false

  /** The MessageBus actions the app listens for. */
  open fun userInspectMessages(): Set<String> = emptySet()

  open fun preAutoStartServices() {}

  open fun preUserStartServices(messageType: Int) {}

  open fun delayedUserStartServices() {}

  open fun whiteListExceptionHandler(e: Throwable): Boolean = false

  override fun onCreate() {
    super.onCreate()
    current = this
    Handler(Looper.getMainLooper()).post {
      preAutoStartServices()
      DarkmagicCoreService.startRegistered()
      delayedUserStartServices()
    }
  }

  companion object {
    private var current: DarkmagicApplication? = null

    @JvmStatic
    fun currentApplication(): DarkmagicApplication = current!!

    @JvmStatic
    fun appContext(): Context = current!!.applicationContext
  }
}
