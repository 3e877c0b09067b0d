package com.cytaria.step.quick.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A TextView that counts its number up from one value to another over [setDuration] ms.
 * The shown number keeps as many decimals as the longer of the two values.
 */
class NumberAnimTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var animDuration = 1000L

    fun setDuration(duration: Long) {
        animDuration = duration
    }

    fun startAnim(from: String, to: String) {
        val start = BigDecimal(from)
        val end = BigDecimal(to)
        val scale = maxOf(start.scale(), end.scale())
        text = start.setScale(scale).toPlainString()
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            addUpdateListener {
                val step = (end - start) * BigDecimal(it.animatedFraction.toString())
                text = (start + step).setScale(scale, RoundingMode.DOWN).toPlainString()
            }
            start()
        }
    }
}
