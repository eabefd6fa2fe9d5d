/*
 * Shows a short-duration toast for a context and message, rejecting null arguments before building
 * it.
 */
package org.jetbrains.anko;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastKt {
  public static final void showToast(Context context, CharSequence message) {
    // A null context or message throws here, before any toast exists.
    Intrinsics.checkParameterIsNotNull(context, "$receiver");
    Intrinsics.checkParameterIsNotNull(message, "message");
    // The toast is shown at once.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }
}
