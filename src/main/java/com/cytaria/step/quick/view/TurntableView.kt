/*
 * Draws a wheel from an inflated layout, spins its wheel image to land on one of the 45-degree
 * slots, and pulses a separate indicator image between spins. rotateTo animates the wheel's
 * rotation for a time that grows with the slots crossed, and passes each frame and the end to the
 * caller's RotateListener. The wheel angle and last slot are kept, so each spin starts where the
 * last one stopped. A spin or detaching cancels the pulse, and only startIndicatorAnimation
 * restarts it.
 */
package com.cytaria.step.quick.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.font.cache.RotateListener
import com.cytaria.step.quick.R

class TurntableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The rotation listeners read this at each callback, so replacing it during a spin redirects
     * the later events.
     */
    private var rotateListener: RotateListener? = null

    init {
        inflate(context, R.layout.view_layout_turntable, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelIndicatorAnimation()
    }

    fun setMinTimes(times: Int) {
        minTimes = times
    }

    fun setRotateListener(listener: RotateListener) {
        rotateListener = listener
    }

    /**
     * Milliseconds for each 45-degree slot crossed; rotateTo multiplies it by the slot count to
     * get the spin duration.
     */
    fun setVarTime(time: Int) {
        varTime = time
    }

    fun applyIndicatorScale(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        findViewById<ImageView>(R.id.iv_indicator)?.apply {
            scaleX = value
            scaleY = value
        }
    }

    private var indicatorAnimator: ValueAnimator? = null

    /**
     * Built once and then reused; after an 800 ms delay it scales from 1.0 to 1.1 and back every
     * 800 ms until cancelled.
     */
    fun startIndicatorAnimation() {
        if (indicatorAnimator == null) {
            indicatorAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
                .setDuration(800).apply {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    addUpdateListener {
                        applyIndicatorScale(it)
                    }
                    startDelay = 800
                }
        }
        indicatorAnimator!!.start()
    }

    fun cancelIndicatorAnimation() {
        indicatorAnimator?.cancel()
    }

    private val angleStep: Float = 45f
    private var minTimes: Int = 8
    private var varTime: Int = 45
    private var rotateAnimator: ObjectAnimator? = null

    private var currentAngle: Float = 0f
    private var lastIndex: Int = 0

    fun isRotating(): Boolean = rotateAnimator?.isRunning ?: false

    fun rotateTo(index: Int) {
        // Spin at least minTimes full turns, then land on the target slot relative to the previous one
        val viewTarget = index * angleStep + minTimes * 360f + currentAngle - if (lastIndex == 0) 0f else angleStep * lastIndex
        val times = ((viewTarget - currentAngle) / angleStep).toInt()
        rotateAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_turntable),
            "rotation",
            currentAngle,
            viewTarget
        )
        rotateAnimator!!.apply {
            // This is stored before the spin finishes, so a call made during a spin starts from
            // this target.
            currentAngle = viewTarget
            lastIndex = index
            interpolator = AccelerateDecelerateInterpolator()
            duration = (times * varTime).toLong()
            addUpdateListener(RotateUpdateListener(this@TurntableView))
            addListener(RotateEndListener(this@TurntableView, index))
            start()
        }
        cancelIndicatorAnimation()
    }

    class RotateUpdateListener(private val turntable: TurntableView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            TurntableView.rotateListenerOf(turntable)?.onRotateUpdate(valueAnimator)
        }
    }

    class RotateEndListener(private val turntable: TurntableView, private val index: Int) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
            super.onAnimationEnd(animator)
            TurntableView.rotateListenerOf(turntable)?.onRotateEnd(index, "")
        }
    }

    companion object {
        fun rotateListenerOf(turntableView: TurntableView): RotateListener? = turntableView.rotateListener
    }
}
