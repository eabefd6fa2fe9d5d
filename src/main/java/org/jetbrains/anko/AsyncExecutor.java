/*
 * Holds one shared background ExecutorService, created when the class loads, and wraps each
 * Function0 task in a TaskCallable so the returned Future carries the task's result.
 */
package org.jetbrains.anko;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AsyncExecutor {
  private static ExecutorService executor;
  public static AsyncExecutor instance;

  public final <T> Future<T> submit(Function0<? extends T> task) {
    Intrinsics.checkParameterIsNotNull(task, "task");
    // TaskCallable makes this the Callable overload of submit, so the Future yields what the task
    // returns.
    Future future = executor.submit(task != null ? new TaskCallable(task) : null);
    Intrinsics.checkExpressionValueIsNotNull(future, "executor.submit(task)");
    return future;
  }

  private AsyncExecutor() {
    instance = this;
    // Pool size is twice the processor count; for example, 4 processors give 8 threads.
    Intrinsics.checkExpressionValueIsNotNull(executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2), "Executors.newScheduledTh…().availableProcessors())");
  }

  static {
    new AsyncExecutor();
  }
}
