/*
 * A ViewPager that catches IllegalArgumentException from the base class's touch handling, prints
 * its stack trace and reports the event as not handled instead of letting it propagate.
 */
package com.albetix.clean.spaceclean.picture.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoViewPager extends ViewPager {
  public PhotoViewPager(Context context) {
    super(context);
    Intrinsics.checkParameterIsNotNull(context, "context");
  }

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    Intrinsics.checkParameterIsNotNull(context, "context");
    // This constructor, used when inflating from layout, also throws if the AttributeSet is null.
    Intrinsics.checkParameterIsNotNull(attrs, "attrs");
  }

  // Zoomed photo views can make ViewPager throw on multi-touch; treat that as not handled.
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    boolean intercepted;
    try {
      intercepted = super.onInterceptTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      // Returning false means the pager does not take this gesture from its child page.
      intercepted = false;
    }

    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    boolean handled;
    try {
      handled = super.onTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      handled = false;
    }

    return handled;
  }
}
