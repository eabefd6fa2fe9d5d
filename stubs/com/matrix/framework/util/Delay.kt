// Stub: stands in for the framework's top-level delay function
// (com.matrix.framework.util.delay; Java callers reached it as ColorUtils.delay / ColorUtils.sleep).
// Blocks the calling thread; meant for worker threads.
package com.matrix.framework.util

/**
 * Sleeps the current thread for [millis] ms (nothing happens for 0 or less).
 *
 * If the thread is interrupted: with [uninterruptible] false the sleep ends early; with it true
 * the sleep goes on until the full time has passed. Either way the interrupt status is set again
 * before returning, so the caller can still see it.
 */
fun delay(millis: Long, uninterruptible: Boolean = false) {
    if (millis <= 0) return
    val end = System.nanoTime() + millis * 1_000_000L
    var interrupted = false
    try {
        while (true) {
            val left = end - System.nanoTime()
            if (left <= 0) break
            try {
                Thread.sleep(left / 1_000_000L, (left % 1_000_000L).toInt())
            } catch (e: InterruptedException) {
                interrupted = true
                if (!uninterruptible) break
            }
        }
    } finally {
        if (interrupted) Thread.currentThread().interrupt()
    }
}
