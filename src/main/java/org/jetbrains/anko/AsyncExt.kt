/*
 * Each function passes its receiver and block straight through; doAsync adds null as the middle
 * argument, and uiThread returns runIfAlive's result.
 */
package org.jetbrains.anko

import android.content.Context
import java.util.concurrent.Future

// Kotlin call forms of the async helpers in AsyncKt and ToastKt.

fun <T> T.doAsync(task: WeakHolder<T>.() -> Unit): Future<Unit> = AsyncKt.doAsync(this, null, task)

fun <T> WeakHolder<T>.uiThread(f: (T) -> Unit): Boolean = AsyncKt.runIfAlive(this, f)

fun Context.toast(message: CharSequence) = ToastKt.showToast(this, message)
