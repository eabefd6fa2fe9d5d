package com.albetix.clean.home.result.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The result screen's scroll container (id k4 in layout da); it scrolls as a plain ScrollView.
 */
class SmoothScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs)
