package org.talvono;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastKt {
  public static final void showToast(Context $receiver, CharSequence message) {
    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
    Intrinsics.checkParameterIsNotNull(message, "message");
    // 0 is Toast.LENGTH_SHORT. The toast is shown at once.
    Toast.makeText($receiver, message, 0).show();
  }
}
