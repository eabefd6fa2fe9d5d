// Stand-in for the maker's framework service host (not served anywhere): keeps the registered
// BaseService classes, creates each one once and starts it.
package com.matrix.framework.services

import com.matrix.framework.DarkmagicApplication

object DarkmagicCoreService {
  private val registered = LinkedHashSet<Class<out BaseService>>()
  private val running = HashMap<Class<out BaseService>, BaseService>()
  /** The application the running services belong to; a new one (a new test) starts them afresh. */
  private var owner: DarkmagicApplication? = null

  @JvmStatic
  fun registerService(service: Class<out BaseService>) {
    registered.add(service)
  }

  /** Starts every registered service; called by the application once it has been created. */
  @JvmStatic
  fun startRegistered() {
    registered.toList().forEach { launch(it) }
  }

  /** A start asked for by the user, e.g. from a settings switch. */
  @JvmStatic
  fun start(service: Class<out BaseService>) {
    DarkmagicApplication.currentApplication().preUserStartServices(0)
    launch(service)
  }

  private fun launch(service: Class<out BaseService>) {
    if (owner !== DarkmagicApplication.currentApplication()) {
      running.values.forEach { it.onDestroy() }
      running.clear()
      owner = DarkmagicApplication.currentApplication()
    }
    val instance = running.getOrPut(service) { service.newInstance().also { it.onCreate() } }
    instance.onStartCommand(null, 0, 0)
  }
}
