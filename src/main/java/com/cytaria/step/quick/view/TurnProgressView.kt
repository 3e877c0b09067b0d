/*
 * Draws a pill-shaped bar whose fill width follows progress. setProgress is the only public way to
 * change it, either at once or through a 300 ms animation from the current value.
 */
package com.cytaria.step.quick.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The lucky wheel's spin bar: a rounded track filled to progress (0..1).
 */
class TurnProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    var progress = 0f
        private set
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setProgress(value: Float, animate: Boolean) {
        val target = value.coerceIn(0f, 1f)
        // Cancelling first keeps an older animation from overwriting the new target; the new
        // animation starts from wherever the bar is.
        animator?.cancel()
        if (animate) {
            animator = ValueAnimator.ofFloat(progress, target).setDuration(300).apply {
                addUpdateListener { progress = it.animatedValue as Float; invalidate() }
                start()
            }
        } else {
            progress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = Color.parseColor("#80FFFFFF")
        canvas.drawRoundRect(rect, r, r, paint)
        // Reuses the same rect for the fill, cut to width times progress; for example, width 200
        // at 0.25 fills 50 px.
        rect.right = width * progress
        paint.color = Color.parseColor("#FFD54F")
        canvas.drawRoundRect(rect, r, r, paint)
    }
}
