/*
 * The pinch listener, the scroll listener and resetZoom share scale and zoomMatrix. A pinch
 * multiplies scale within 1 to 4 and post-scales the matrix about the fingers. A scroll translates
 * the matrix only while scale is above 1. resetZoom returns both to their starting values and
 * hands layout back to FIT_CENTER. onTouchEvent feeds every event to both detectors, then decides
 * whether the parent may intercept.
 */
package com.albetix.clean.spaceclean.picture.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that fits its picture and zooms with a pinch (up to 4x); a zoomed picture pans with
 * one finger and a double tap fits it again. While zoomed the parent pager is kept from swiping.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Total zoom relative to the fitted picture, always kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale type doubles as the zoomed flag: FIT_CENTER until the first pinch,
                // MATRIX from then until resetZoom.
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the fitted position the view is showing.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The detector reports only the change since its last event, so the new total is
                // clamped and only the allowed part is applied. Example: at scale 3, a factor of 2
                // clamps to 4, and the matrix is scaled by 4/3.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the scroll is left unconsumed, so a fitted picture does not pan.
                if (scale <= 1f) {
                    return false;
                }
                // The distances are the previous position minus the current one, hence the
                // negation, which makes the picture follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(zoomMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        // FIT_CENTER makes the view compute its fitted matrix again, and the next pinch copies it
        // from there.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // The parent may intercept, and so swipe pages, only at scale 1 with a single finger
            // down. A second finger blocks it, so a pinch that starts at scale 1 is not taken as a
            // swipe.
            parent.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Returning true without calling super keeps the whole gesture in this view; View's own
        // click handling, which lives in super.onTouchEvent, does not run.
        return true;
    }
}
