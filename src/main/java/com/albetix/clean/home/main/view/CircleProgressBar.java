/*
 * Draws a circular progress indicator in three layers: a full background ring, a progress arc, and
 * a filled inner disc painted over them. onMeasure derives the ring radius and the disc radius
 * from the measured width, and onDraw recomputes the center from the current size on every pass.
 * The arc starts at the bottom of the circle and sweeps in proportion to curProgress over
 * totalProgress. Only updateProgress, setBgColor and setFillColor request a redraw; the other
 * setters just store values that the next draw uses.
 */
package com.albetix.clean.home.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.matrix.framework.util.ColorUtils;
import com.space.clean.R;
import com.albetix.clean.base.util.DeviceInfo;

/**
 * 圆形进度条
 */
public final class CircleProgressBar extends View {

  private final Context context;
  private int ringColor; // 环的颜色
  private int bgColor; // 背景色
  private int fillColor;
  private float strokeWidth; // 环的宽度
  private float totalProgress; // 总进度
  private float curProgress; // 当前进度
  private int defaultSize;

  private float centerX; // 圆心坐标
  private float centerY;
  private float radius;
  private float innerRadius;

  private RectF oval;
  private Paint circlePaint; // 环画笔
  private Paint bgPaint; // 背景画笔
  private Paint innerPaint; // 内部填充画笔.

  public CircleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    // With the default total of 360, progress values act as degrees: a current progress of 90
    // sweeps 360 * 90 / 360 = 90 degrees.
    totalProgress = 360f;
    bgColor = ColorUtils.getColor(this.context, R.color.status_progress_bg);
    fillColor = ColorUtils.getColor(this.context, R.color.white);

    init();
  }

  private void init() {
    // Used as the size whenever the parent does not fix one; measure() may later overwrite it with
    // an exact spec size.
    defaultSize = DeviceInfo.INSTANCE.dpToPx(this.context, 30.0F);

    // At construction this field is still 0, so the ring gets the 4dp width unless something sets
    // it before this runs.
    if (strokeWidth == 0) {
      strokeWidth = DeviceInfo.INSTANCE.dpToPx(this.context, 4.0F);
    }

    if (ringColor == 0) {
      ringColor = ColorUtils.getColor(this.context, R.color.colorPrimary);
    }

    oval = new RectF();

    circlePaint = new Paint();
    circlePaint.setAntiAlias(true);
    circlePaint.setColor(ringColor);
    circlePaint.setStrokeCap(Paint.Cap.ROUND);
    circlePaint.setStyle(Paint.Style.STROKE);
    // The progress stroke is one pixel wider than the background ring, so the arc fully covers the
    // ring's edges where it is drawn.
    circlePaint.setStrokeWidth(this.strokeWidth + 1);

    bgPaint = new Paint();
    bgPaint.setAntiAlias(true);
    bgPaint.setColor(bgColor);
    bgPaint.setStrokeCap(Paint.Cap.ROUND);
    bgPaint.setStyle(Paint.Style.STROKE);
    bgPaint.setStrokeWidth(this.strokeWidth);

    innerPaint = new Paint();
    innerPaint.setAntiAlias(true);
    innerPaint.setColor(fillColor);
    innerPaint.setStyle(Paint.Style.FILL);
    innerPaint.setStrokeWidth(this.strokeWidth);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
    // Only the width is used, and the first division is integer. For a width of 120 and a stroke
    // of 8: radius = 60 - 4 = 56, so the stroke spans 52 to 60, and innerRadius = 60 - 8 = 52
    // reaches exactly the stroke's inner edge.
    radius = (getMeasuredWidth() / 2) - (strokeWidth / 2);
    innerRadius = getMeasuredWidth() / 2 - strokeWidth;
  }

  /**
   * EXACTLY also stores the spec size in defaultSize. Because the width is measured first, an
   * exact width of 200 makes a later AT_MOST height of 500 resolve to min(200, 500) = 200.
   */
  private int measure(int size) {
    int measureSize = defaultSize;
    int specMode = MeasureSpec.getMode(size);
    int specSize = MeasureSpec.getSize(size);

    switch (specMode) {
    case MeasureSpec.EXACTLY: {
      measureSize = specSize;
      this.defaultSize = specSize;
      break;
    }
    case MeasureSpec.AT_MOST: {
      measureSize = Math.min(defaultSize, specSize);
      break;
    }
    case MeasureSpec.UNSPECIFIED: {
      measureSize = defaultSize;
      break;
    }
    default:
      break;
    }

    return measureSize;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The center comes from the laid-out size, not the measured one, so it follows the actual
    // bounds.
    centerX = getWidth() / 2f;
    centerY = getHeight() / 2f;

    if (canvas != null) {
      canvas.drawCircle(centerX, centerY, radius, bgPaint);
    }

    // Zero or negative progress draws no arc and leaves only the background ring.
    if (curProgress > 0) {
      oval.left = centerX - radius;
      oval.top = centerY - radius;
      // Equivalent to centerX + radius; the oval is the square that bounds the ring's center line.
      oval.right = centerX - radius + radius * 2;
      oval.bottom = centerY - radius + radius * 2;

      if (canvas != null) {
        float angle = 360 * (curProgress / totalProgress);
        // A start angle of 90 is the bottom of the circle in canvas coordinates, and a positive
        // sweep runs clockwise.
        canvas.drawArc(oval, 90, angle, false, circlePaint);
      }
    }

    if (canvas != null) {
      // Drawn last, so it hides the half pixel of the wider progress stroke that spills inward
      // past the ring.
      canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
    }
  }

  public final void updateProgress(float progress) {
    curProgress = progress;
    // postInvalidate lets this be called from a non-UI thread.
    postInvalidate();
  }

  public final float getCurProgress() {
    return curProgress;
  }

  public final float getTotalProgress() {
    return totalProgress;
  }

  /**
   * No redraw is requested here; the new color shows on the next draw.
   */
  public final void setRingColor(int ringColor) {
    this.ringColor = ringColor;
    circlePaint.setColor(ringColor);
  }

  /**
   * Both paints get the same width here. Radius and innerRadius change only on the next measure
   * pass.
   */
  public final void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
    circlePaint.setStrokeWidth(this.strokeWidth);
    bgPaint.setStrokeWidth(this.strokeWidth);
  }

  public final void setBgColor(int bgColor) {
    this.bgColor = bgColor;
    bgPaint.setColor(this.bgColor);
    postInvalidate();
  }

  public final void setFillColor(int fillColor) {
    this.fillColor = fillColor;
    innerPaint.setColor(this.fillColor);
    postInvalidate();
  }

  public final void setTotalProgress(float total) {
    this.totalProgress = total;
  }


  /**
   * Stores the value without a redraw, unlike updateProgress.
   */
  public final void setCurProgress(float current) {
    this.curProgress = current;
  }
}
