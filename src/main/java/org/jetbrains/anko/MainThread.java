/*
 * Captures the main looper's Handler and thread once, when the class loads, for code that must
 * post work to or compare against the UI thread.
 */
package org.jetbrains.anko;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

final class MainThread {
  private static Handler handler;
  private static Thread mainThread;
  public static MainThread instance;

  public final Handler getHandler() {
    return handler;
  }

  public final Thread getThread() {
    return mainThread;
  }

  private MainThread() {
    instance = this;
    // A Handler on the main looper runs posted Runnables on the UI thread, whichever thread posts
    // them.
    handler = new Handler(Looper.getMainLooper());
    Intrinsics.checkExpressionValueIsNotNull(mainThread = Looper.getMainLooper().getThread(), "Looper.getMainLooper().thread");
  }

  static {
    new MainThread();
  }
}
