package org.talvono;

import b.Unit;
import b.e.a.Function1;
import b.e.b.Intrinsics;
import b.e.b.Lambda;

/**
 * Fallback error handler for doAsync. It prints the stack trace and returns Unit, and one shared
 * instance serves all calls.
 */
final class DefaultErrorHandler extends Lambda implements Function1 {
  public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

  public final void a(Throwable throwable) {
    Intrinsics.b(throwable, "throwable");
    throwable.printStackTrace();
  }

  DefaultErrorHandler() {
    super(1);
  }

  @Override
  public Object a(Object o) {
    a((Throwable) o);
    return Unit.INSTANCE;
  }
}
