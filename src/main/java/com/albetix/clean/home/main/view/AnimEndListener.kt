/*
 * Runs the given callback when an animation ends, and ignores its start, repeat and cancel events.
 */
package com.albetix.clean.home.main.view

import android.animation.Animator

class AnimEndListener(private val onAnimEnd: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        onAnimEnd()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
