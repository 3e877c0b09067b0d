/*
 * Sets the font from FontCache in init, which runs after the AppCompatTextView constructor has
 * applied the XML attributes, so it replaces any typeface given there.
 */
package com.cytaria.step.quick.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.font.cache.FontCache

/**
 * A TextView in the app's number font (FontCache type 1, assets/fonts/D-DIN-Bold.ttf).
 */
class FontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = FontCache.getTypeface(context, 1)
    }
}
