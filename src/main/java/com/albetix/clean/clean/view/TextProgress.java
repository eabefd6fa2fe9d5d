/*
 * Draws a horizontal progress bar with a centered "SCANNING n%" label whose covered part is
 * painted in a second color. The constructor reads colors, maximum, starting progress and text
 * size from XML attributes with resource defaults, then initPaints builds the three paints from
 * them. onMeasure records the width that setProgress scales against. setProgress turns a value
 * into a pixel width, rebuilds the filled rectangle and the label, measures the label and
 * invalidates. onDraw paints the background, the filled rectangle and the label, then repaints the
 * label clipped to the filled width so the text changes color at the bar's edge.
 */
package com.albetix.clean.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.matrix.framework.util.ColorUtils;
import com.space.clean.R;
import com.albetix.clean.base.util.DeviceInfo;

public final class TextProgress extends View {
   public TextProgress(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(attrs, "attrs");
      this.bgColor = ColorUtils.getColor(context, R.color.scan_progress_bg);
      this.progressColor = ColorUtils.getColor(context, R.color.scan_progress_color);
      this.maxProgress = 100.0F;
      this.progress = 100.0F;
      this.textBounds = new Rect();
      this.text = "";
      this.textColor = ColorUtils.getColor(context, R.color.white);
      this.coverTextColor = ColorUtils.getColor(context, R.color.progress_text_color);
      this.textSize = DeviceInfo.INSTANCE.spToPx(context, 16.0F);
      // Each attribute below replaces its default only when the XML sets it, so otherwise the
      // resource colors, the 100 maximum and the 16sp text size set above stay.
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextProgress, 0, 0);

      try {
         if (array.hasValue(R.styleable.TextProgress_tpBgColor)) {
            this.bgColor = array.getColor(R.styleable.TextProgress_tpBgColor, ColorUtils.getColor(context, R.color.scan_progress_bg));
         }

         if (array.hasValue(R.styleable.TextProgress_tpProgressColor)) {
            this.progressColor = array.getColor(R.styleable.TextProgress_tpProgressColor, ColorUtils.getColor(context, R.color.scan_progress_color));
         }

         if (array.hasValue(R.styleable.TextProgress_tpMax)) {
            this.maxProgress = array.getFloat(R.styleable.TextProgress_tpMax, 100.0F);
         }

         if (array.hasValue(R.styleable.TextProgress_tpProgress)) {
            this.progress = array.getFloat(R.styleable.TextProgress_tpProgress, 0.0F);
         }

         if (array.hasValue(R.styleable.TextProgress_tpTextColor)) {
            this.textColor = array.getColor(R.styleable.TextProgress_tpTextColor, ColorUtils.getColor(context, R.color.white));
         }

         if (array.hasValue(R.styleable.TextProgress_tpCoverTextColor)) {
            this.coverTextColor = array.getColor(R.styleable.TextProgress_tpCoverTextColor, ColorUtils.getColor(context, R.color.scan_progress_color));
         }

         if (array.hasValue(R.styleable.TextProgress_tpTextSize)) {
            // The dimension is rounded to whole pixels, with the current size as the fallback.
            this.textSize = (float)array.getDimensionPixelSize(R.styleable.TextProgress_tpTextSize, (int)this.textSize);
         }
      } finally {
         // Recycling sits in finally so the TypedArray is given back even if a lookup throws.
         array.recycle();
      }

      // This runs after the attributes are read because the paints take textColor, coverTextColor
      // and textSize from them.
      this.initPaints();
   }

   private final void initPaints() {
      this.bgPaint = new Paint();
      Paint paint = this.bgPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("bgPaint");
      }

      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      // The filled rectangle's color comes from this resource, not from the bgColor or
      // progressColor fields.
      paint.setColor(ColorUtils.getColor(context, R.color.scan_progress_color));
      paint = this.bgPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("bgPaint");
      }

      paint.setStyle(Paint.Style.FILL);
      paint = this.bgPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("bgPaint");
      }

      paint.setAntiAlias(true);
      this.textPaint = new Paint();
      paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      paint.setColor(this.textColor);
      paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      paint.setFakeBoldText(true);
      paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
      Context strokeContext = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(strokeContext, "context");
      paint.setStrokeWidth(deviceInfo.spToPx(strokeContext, 2.5F));
      paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      paint.setAntiAlias(true);
      paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      // The size must be set here, before any setProgress, because getTextBounds measures the
      // label with this paint.
      paint.setTextSize(this.textSize);
      // The rectangle starts empty, so onDraw fills nothing until setProgress runs.
      this.progressRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
      paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      // The cover paint shares the text settings and only differs in color.
      this.coverPaint = new Paint(paint);
      paint = this.coverPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("coverPaint");
      }

      paint.setColor(this.coverTextColor);
      this.matrix = new Matrix();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // viewWidth is what setProgress divides by. The measured width is taken, since getWidth is
      // still 0 before the first layout. While it is 0, progressWidth is 0, the 0/0 ratio is NaN,
      // and the cast turns it into a percent of 0.
      this.viewWidth = (float)this.getMeasuredWidth();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if (canvas != null) {
         // drawColor floods the whole canvas, so the unfilled part of the bar shows bgColor and
         // the rectangle drawn next overlays it.
         canvas.drawColor(this.bgColor);
         RectF rect = this.progressRect;
         Paint paint = this.bgPaint;
         if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bgPaint");
         }

         canvas.drawRect(rect, paint);
      }

      if (canvas != null) {
         String text = this.text;
         // textBounds comes from the last setProgress; x centers the measured width and y puts the
         // baseline half the text height below the middle. Before any setProgress the text is
         // empty and nothing shows.
         float x = (float)this.getWidth() / 2.0F - (float)this.textBounds.width() / 2.0F;
         float y = (float)this.getHeight() / 2.0F + (float)this.textBounds.height() / 2.0F;
         Paint paint = this.textPaint;
         if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textPaint");
         }

         canvas.drawText(text, x, y, paint);
      }

      if (canvas != null) {
         // save pairs with the restore below, so the clip applies only to the cover pass.
         canvas.save();
      }

      // Only the part covered by the progress is redrawn with the cover color.
      if (canvas != null) {
         // After setProgress, progress holds the filled width in pixels, e.g. 100 on a 400 px view
         // at 25 of 100, so the clip ends exactly at the rectangle's right edge.
         canvas.clipRect(0.0F, 0.0F, this.progress, (float)this.getHeight());
      }

      if (canvas != null) {
         String text = this.text;
         float x = (float)this.getWidth() / 2.0F - (float)this.textBounds.width() / 2.0F;
         float y = (float)this.getHeight() / 2.0F + (float)this.textBounds.height() / 2.0F;
         Paint paint = this.coverPaint;
         if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coverPaint");
         }

         canvas.drawText(text, x, y, paint);
      }

      if (canvas != null) {
         // This drops the clip, so super.onDraw and any later drawing on this canvas see the full
         // area again.
         canvas.restore();
      }

      super.onDraw(canvas);
   }

   /**
    * The value is on the same scale as getMax. E.g. viewWidth 400, progress 25 and maxProgress 100
    * give progressWidth 400 * 25 / 100 = 100. A value above the maximum gives a wider rectangle
    * and a percent above 100.
    */
   public final void setProgress(float progress) {
      float progressWidth = this.viewWidth * progress / this.maxProgress;
      this.progressRect = new RectF(0.0F, 0.0F, progressWidth, (float)this.getHeight());
      this.progress = progressWidth;
      this.lastProgressWidth = this.progress;
      // The percent is recovered from the pixel ratio and truncated: 100 / 400 is 0.25, times
      // 10000 is 2500, over 100 is 25, so the label reads SCANNING 25%; a ratio of 0.999 gives 99.
      int percent = (int)(progressWidth / this.viewWidth * 10000 / 100);
      this.text = "SCANNING " + percent + "%";
      Paint paint = this.textPaint;
      if (paint == null) {
         Intrinsics.throwUninitializedPropertyAccessException("textPaint");
      }

      // The bounds are measured with textPaint and reused by onDraw for both passes. That works
      // because coverPaint copies its size and boldness.
      paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
      // This only requests a redraw; the new rectangle and label appear when onDraw next runs.
      this.invalidate();
   }

   /**
    * Lets callers scale their values to the same maximum that setProgress divides by.
    */
   public final float getMax() {
      return this.maxProgress;
   }

   private Paint bgPaint;
   private int bgColor;
   private int progressColor;
   private RectF progressRect;
   private float maxProgress;
   /**
    * Holds the attribute value until the first setProgress, and a pixel width after it.
    */
   private float progress;
   private float lastProgressWidth;
   private Paint textPaint;
   private Rect textBounds;
   private String text;
   private Matrix matrix;
   private int textColor;
   private int coverTextColor;
   private float textSize;
   private Paint coverPaint;
   private float viewWidth;
}
