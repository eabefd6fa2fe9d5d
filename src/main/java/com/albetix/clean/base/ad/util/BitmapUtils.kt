package com.albetix.clean.base.ad.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Bitmaps for ad icons.
 */
object BitmapUtils {

  /**
   * The drawable as a bitmap: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
   * intrinsic size (1x1 when it has none). Null for a null drawable.
   */
  fun drawableToBitmap(drawable: Drawable?): Bitmap? {
    if (drawable == null) {
      return null
    }
    if (drawable is BitmapDrawable && drawable.bitmap != null) {
      return drawable.bitmap
    }
    val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
    val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
  }

  /**
   * The centre width x height part of the bitmap, each side capped at the bitmap's own.
   */
  fun cropToSquare(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    val w = Math.min(width, bitmap.width)
    val h = Math.min(height, bitmap.height)
    val x = (bitmap.width - w) / 2
    val y = (bitmap.height - h) / 2
    return Bitmap.createBitmap(bitmap, x, y, w, h)
  }
}
