/*
 * Wraps a WeakReference; get returns the reference, not the referent, so callers must call
 * get().get() and handle null.
 */
package org.jetbrains.anko;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class WeakHolder<T> {
  private final WeakReference<T> ref;

  public final WeakReference<T> get() {
    return this.ref;
  }

  public WeakHolder(WeakReference<T> weakRef) {
    super();
    Intrinsics.checkParameterIsNotNull(weakRef, "weakRef");
    this.ref = weakRef;
  }
}
