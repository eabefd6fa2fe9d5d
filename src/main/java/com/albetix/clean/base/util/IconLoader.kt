package com.albetix.clean.base.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.albetix.clean.base.CleanBooster

/**
 * Loads icons from the app's resources and turns drawables into bitmaps.
 */
object IconLoader {

    fun getDrawable(resId: Int): Drawable? {
        return ContextCompat.getDrawable(CleanBooster.context, resId)
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new one of its
     * intrinsic size (1 x 1 when it has none).
     */
    fun toBitmap(drawable: Drawable): Bitmap {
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
}
