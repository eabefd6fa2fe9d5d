// Stub: stands in for the framework's top-level delay function
// (com.matrix.framework.util.delay; Java callers use DelayKt.delay).
// Blocks the calling thread; meant for worker threads.
package com.matrix.framework.util

/**
 * Sleeps the current thread for [millis] ms (nothing happens for 0 or less).
 *
 * If the thread is interrupted the sleep ends early, and the interrupt status is set again
 * before returning, so the caller can still see it. [uninterruptible] is kept because callers
 * pass it (always false); it is not read.
 */
fun delay(millis: Long, uninterruptible: Boolean = false) {
    if (millis <= 0) return
    try {
        Thread.sleep(millis)
    } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
    }
}
