/*
 * Background-task helpers built on AsyncExecutor and MainThread. doAsync holds its receiver only
 * through a WeakHolder and runs the task on the shared executor, sending any Throwable to onError.
 * Inside the task, runIfAlive delivers work back to the main thread only while the receiver has
 * not been garbage collected.
 */
package org.jetbrains.anko;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public final class AsyncKt {
  private static final Function1<Throwable, Unit> defaultErrorHandler;

  // Runs f on the main thread if the referenced object is still alive.
  public static final <T> boolean runIfAlive(final WeakHolder<T> holder, final Function1<? super T, Unit> f) {
    Intrinsics.checkParameterIsNotNull(holder, "$receiver");
    Intrinsics.checkParameterIsNotNull(f, "f");
    // The referent is read once into a local, which keeps it reachable until f has run, even when
    // f is posted.
    final T item = holder.get().get();
    boolean alive;
    if (item != null) {
      if (Intrinsics.areEqual(MainThread.instance.getThread(), Thread.currentThread())) {
        f.invoke(item);
      } else {
        MainThread.instance.getHandler().post(new Runnable() {
          @Override
          public final void run() {
            f.invoke(item);
          }
        });
      }

      // True means the object was alive and f was run or posted; a posted f may still be pending
      // on return.
      alive = true;
    } else {
      alive = false;
    }

    return alive;
  }

  /**
   * If bit 0 of mask is set, onError becomes defaultErrorHandler; the other bits and marker are
   * ignored.
   */
  public static Future doAsync$default(Object receiver, Function1 onError, Function1 task, int mask, Object marker) {
    if ((mask & 1) != 0) {
      onError = defaultErrorHandler;
    }

    return doAsync(receiver, onError, task);
  }

  public static final <T> Future<Unit> doAsync(final T receiver, final Function1<? super Throwable, Unit> onError, final Function1<? super WeakHolder<T>, Unit> task) {
    Intrinsics.checkParameterIsNotNull(task, "task");
    // The weak reference keeps the task from holding the receiver alive while it waits or runs.
    final WeakHolder<T> holder = new WeakHolder<>(new WeakReference<>(receiver));
    // Runs the task on the background executor, passing errors to onError when one is given.
    final class BackgroundTask extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        this.execute();
        return Unit.INSTANCE;
      }

      public final void execute() {
        try {
          task.invoke(holder);
        } catch (Throwable e) {
          Function1 handler = onError;
          // With a null onError the Throwable is dropped, and either way the Future completes
          // normally with Unit.
          if (handler != null) {
            handler.invoke(e);
          }
        }

      }

      BackgroundTask() {
        super(0);
      }
    }
    return AsyncExecutor.instance.submit(new BackgroundTask());
  }

  static {
    defaultErrorHandler = DefaultErrorHandler.INSTANCE;
  }
}
