/*
 * Lets a Lottie animation view be dragged by the finger inside its parent and, on release, slid to
 * the left or right edge. ACTION_DOWN records the start point and the parent's size and window
 * top. ACTION_MOVE shifts x and y by the raw-coordinate delta, clamped to the parent. ACTION_UP
 * animates the horizontal snap. A move of at least 2 px marks a drag, which this view consumes;
 * otherwise the event goes to the superclass so taps still act as clicks.
 */
package com.cytaria.step.quick.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.airbnb.lottie.LottieAnimationView

class MoveViewToKt : LottieAnimationView {

  /**
   * Refreshed on each ACTION_DOWN that has a parent; while parentWidth is 0, any rawX above 0
   * fails the move bounds check.
   */
  private var parentHeight = 0
  private var parentWidth = 0
  private var parentTop = 0
  private var lastRawX = 0f
  private var lastRawY = 0f

  /**
   * 是否直接拖拽
   */
  private var isDragging = true

  /**
   * 是否开启靠边
   */
  private var snapToEdge = true

  /**
   * 是否启用触摸
   */
  var touchEnabled = true

  private val dragBounds = RectF(0F, 0F, 0F, 0F)

  constructor(context: Context):this (context, null)


  constructor(context: Context, attrs: AttributeSet?):super(context,attrs)
  /**
   * 同时处理触摸事件
   */
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (touchEnabled) {
      val action = event?.action
      val rawX = event?.rawX ?: 0f
      val rawY = event?.rawY ?: 0f
      when (action) {
        MotionEvent.ACTION_DOWN -> {
          //纯粹为了区分拖拽与点击事件
          isDragging = false
          lastRawX = rawX
          lastRawY = rawY
          val parent = parent as ViewGroup?
          //处理拖拽时的边界
          if (parent != null) {
            val location = IntArray(2)
            parent.getLocationInWindow(location)
            parentHeight = parent.measuredHeight
            parentWidth = parent.measuredWidth
            parentTop = location[1]
          }


        }
        MotionEvent.ACTION_MOVE -> {
          // A finger outside the parent's area moves nothing and keeps the same return rule as the
          // end of the method.
          if (rawX < 0 || rawX > parentWidth) return isDragging || super.onTouchEvent(event)
          if (rawY < parentTop || rawY > parentTop + parentHeight) return isDragging || super.onTouchEvent(event)

          //移动中动态设置位置
          val dX = rawX - lastRawX
          val dY = rawY - lastRawY
          if (!isDragging) {
            // Once set, this stays true until the next ACTION_DOWN, e.g. dX=1, dY=1 gives about
            // 1.41 (still a tap), while dX=3, dY=4 gives 5 (a drag).
            isDragging = Math.sqrt((dX * dX + dY * dY).toDouble()).toFloat() >= 2
          }
          var desX = x + dX
          var desY = y + dY
          //X轴边界处理
          val rightBoundary = (parentWidth - width).toFloat()
          // Clamps to 0 through parentWidth minus width, e.g. parent 1080 and view 200 give a
          // right boundary of 880, so desX 900 becomes 880.
          desX = if (desX < 0) 0f else if (desX > rightBoundary) rightBoundary else desX
          // Y轴边界处理
          val bottomBoundary = (parentHeight - height).toFloat()
          desY = if (desY < 0) 0f else if (desY > bottomBoundary) bottomBoundary else desY
          x = desX
          y = desY

          lastRawX = rawX
          lastRawY = rawY
        }
        MotionEvent.ACTION_UP -> if (snapToEdge) {

          //靠近边缘
          if (isDragging) {
            // Compares the last finger x with half the parent width (1080 shr 1 = 540), then
            // reuses lastRawX to hold the target x.
            if (lastRawX > parentWidth shr 1) {
              lastRawX = (parentWidth - width).toFloat()
              animate().setInterpolator(LinearInterpolator()).setDuration(10).x(lastRawX).start()
            } else {
              lastRawX = 0f
              animate().setInterpolator(LinearInterpolator()).setDuration(10).x(lastRawX).start()
            }
            // A left-edge snap ends here, so only a right-edge snap goes on to the vertical check.
            if (0f == lastRawX) {
              return true
            }
            val centerY = y + measuredHeight / 2
            if (centerY >= dragBounds.top && centerY < dragBounds.bottom) {
              animate().setInterpolator(LinearInterpolator()).setDuration(10).y(
                dragBounds.top - height
              ).start()
            }
          }
        }
      }
    }
    //拖拽时消费事件，否则交给父类处理
    return isDragging || super.onTouchEvent(event)
  }

  /**
   * Always returns true after delegating, so this view claims the whole gesture and keeps getting
   * MOVE and UP.
   */
  override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    super.dispatchTouchEvent(event)
    return true
  }
}
