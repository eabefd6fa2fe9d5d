package org.jetbrains.anko;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Singleton error handler whose only action is to print the throwable's stack trace.
 */
final class DefaultErrorHandler extends Lambda implements Function1 {
  public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

  public final void invoke(Throwable throwable) {
    Intrinsics.checkParameterIsNotNull(throwable, "throwable");
    throwable.printStackTrace();
  }

  DefaultErrorHandler() {
    super(1);
  }

  @Override
  public Object invoke(Object o) {
    invoke((Throwable) o);
    return Unit.INSTANCE;
  }
}
