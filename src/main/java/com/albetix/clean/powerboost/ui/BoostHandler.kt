/*
 * A Handler on the given looper whose handleMessage ignores all messages, so only posted runnables
 * do any work.
 */
package com.albetix.clean.powerboost.ui

import android.os.Handler
import android.os.Looper
import android.os.Message

class BoostHandler(looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {

    }
}
