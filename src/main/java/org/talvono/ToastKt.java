package org.talvono;

import android.content.Context;
import android.widget.Toast;

import b.e.b.Intrinsics;

public final class ToastKt {
  public static final void showToast(Context $receiver, CharSequence message) {
    Intrinsics.b($receiver, "$receiver");
    Intrinsics.b(message, "message");
    // 0 is Toast.LENGTH_SHORT. The toast is shown at once.
    Toast.makeText($receiver, message, 0).show();
  }
}
