/*
 * Wraps an AnimatorSet in a Runnable so the set starts when the Runnable is posted to a view.
 */
package com.albetix.clean.home.result.ui

import android.animation.AnimatorSet

internal class StartAnimatorSetRunnable(private val animatorSet: AnimatorSet) : Runnable {

    override fun run() {
        animatorSet.start()
    }
}
