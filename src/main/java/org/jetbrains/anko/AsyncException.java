/*
 * Unchecked exception with a non-null message; the no-argument form builds one whose message is
 * the empty literal.
 */
package org.jetbrains.anko;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class AsyncException extends RuntimeException {
  public AsyncException(String message) {
    super(message);
    Intrinsics.checkParameterIsNotNull(message, "message");
  }

  /**
   * When bit 0 of mask is set the message argument is replaced, so a null message never reaches
   * the checked constructor.
   */
  public AsyncException(String message, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? "" : message);
  }

  public AsyncException() {
    this(null, 1, null);
  }
}
