/*
 * Adapts a Function0 to Callable so an ExecutorService can run it and return its value.
 */
package org.jetbrains.anko;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.Callable;

final class TaskCallable implements Callable {
  private final Function0 task;

  @Override
  public final Object call() {
    // Any exception the task throws comes out of Future.get.
    return this.task.invoke();
  }

  TaskCallable(Function0 task) {
    this.task = task;
  }
}
