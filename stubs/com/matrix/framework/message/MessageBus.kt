// Stand-in for the maker's framework in-app message bus (not served anywhere): receivers are
// registered per action as (Context, Intent) functions; a message is an Intent, delivered on the
// main thread to every receiver of its action. A receiver is unregistered with an equal function
// (bound function references to the same method of the same object are equal).
package com.matrix.framework.message

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.matrix.framework.DarkmagicApplication
import java.util.concurrent.CopyOnWriteArrayList

object MessageBus {
  private val receivers = HashMap<String, CopyOnWriteArrayList<(Context, Intent) -> Unit>>()
  private val handler by lazy { Handler(Looper.getMainLooper()) }

  @JvmStatic
  fun register(action: String, receiver: (Context, Intent) -> Unit) {
    synchronized(receivers) { receivers.getOrPut(action) { CopyOnWriteArrayList() }.add(receiver) }
  }

  @JvmStatic
  fun unregister(action: String, receiver: (Context, Intent) -> Unit) {
    synchronized(receivers) { receivers[action]?.remove(receiver) }
  }

  @JvmStatic
  fun send(intent: Intent) {
    val action = intent.action ?: return
    val targets = synchronized(receivers) { receivers[action]?.toList() } ?: return
    val deliver = Runnable {
      val context = DarkmagicApplication.appContext()
      targets.forEach { it(context, intent) }
    }
    if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else handler.post(deliver)
  }

  @JvmStatic
  fun send(action: String) = send(Intent(action))

  @JvmStatic
  fun send(action: String, key: String, value: String?) = send(Intent(action).putExtra(key, value))

  @JvmStatic
  fun send(action: String, key: String, value: Parcelable?) = send(Intent(action).putExtra(key, value))
}
