/*
 * Registers with the message bus for the notification-update action for as long as the screen
 * lives. It shows the service's current list once after creation and pushes the whole list again
 * on every update. runDelayed lets the screen schedule its own work on the same handler.
 */
package com.albetix.clean.notificationclean.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.albetix.clean.base.EventActions
import com.albetix.clean.notificationclean.NotificationService
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.ActivityPresenter

/**
 * Hands the notifications the service has recorded to the list screen, and again each time the
 * service records another one.
 */
class NotifiCleanPresenter(view: NotifiCleanView) : ActivityPresenter<NotifiCleanView>(view) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bound reference this::onReceive is the handler; onDestroy passes the same action and
        // reference to undo the registration.
        MessageBus.register(EventActions.remindNotificationUpdateAction, this::onReceive)
        // Posted, so that the screen has set up its views before the list arrives.
        withHandler {
            post { withView { showNotifications(NotificationService.notificationInfos) } }
        }
    }

    override fun onDestroy() {
        // Unregistering comes before the base teardown, so the handler is removed while the
        // presenter is still whole.
        MessageBus.unregister(EventActions.remindNotificationUpdateAction, this::onReceive)
        super.onDestroy()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The intent is never read: each update re-sends the full current list from the service
        // rather than only the new notification.
        withView { updateNotifications(NotificationService.notificationInfos) }
    }

    /**
     * Runs the block on the UI thread after the given number of milliseconds.
     */
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        withHandler {
            postDelayed({ block() }, delayMillis)
        }
    }
}
