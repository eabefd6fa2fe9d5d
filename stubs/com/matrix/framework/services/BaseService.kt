// Stand-in for the maker's framework service base (not served anywhere): a light service that
// DarkmagicCoreService creates once and starts; it has no Android binding of its own.
package com.matrix.framework.services

import android.content.Context
import android.content.Intent

abstract class BaseService {
  open fun onCreate() {}

  open fun onStartCommand(intent: Intent?, flags: Int, startId: Int) {}

  open fun onDestroy() {}

  open fun onReceive(context: Context, intent: Intent?) {}
}
