package org.talvono;

import b.e.a.Function0;
import b.e.b.Intrinsics;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AsyncExecutor {
  private static ExecutorService executor;
  public static AsyncExecutor instance;

  public final <T> Future<T> submit(Function0<? extends T> task) {
    Intrinsics.b(task, "task");
    Future future = executor.submit((Callable)(task != null?new TaskCallable(task):null));
    Intrinsics.a(future, "executor.submit(task)");
    return future;
  }

  private AsyncExecutor() {
    instance = this;
    // The pool size is twice the processor count, for example 8 threads on 4 cores. All doAsync
    // tasks share this pool.
    Intrinsics.a(executor = (ExecutorService)Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2), "Executors.newScheduledTh…().availableProcessors())");
  }

  static {
    // The static initializer creates the singleton when the class loads. The constructor sets
    // instance and the executor.
    new AsyncExecutor();
  }
}
