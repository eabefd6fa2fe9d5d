package com.albetix.clean.base.ad.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.albetix.clean.base.util.IconLoader

/**
 * Bitmaps for ad icons.
 */
object BitmapUtils {

  /**
   * The drawable as a bitmap: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
   * intrinsic size (1x1 when it has none). Null for a null drawable.
   */
  fun drawableToBitmap(drawable: Drawable?): Bitmap? = drawable?.let { IconLoader.toBitmap(it) }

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
