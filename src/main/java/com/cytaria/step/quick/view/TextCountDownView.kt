/*
 * Shows a countdown in a TextView, ticking once per second on the main thread through an RxJava
 * interval. startCountDown first cancels any running count. On each tick it formats the remaining
 * seconds as HH:MM:SS, or MM:SS when hours and minutes are both zero. On completion it sets the
 * finish text and notifies the listener. Detaching from the window disposes the subscription.
 */
package com.cytaria.step.quick.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import java.util.concurrent.TimeUnit

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

@SuppressLint("AppCompatCustomView")

class TextCountDownView : TextView {
  constructor(context: Context) : this(context, null, 0)
  private var disposable: Disposable? = null
  private var countDownListener: CountDownListener? = null
  /**
   * False while a count is ticking and true again once it completes; read through isClick.
   */
  private var clickable = true

  constructor(context: Context, attrs: AttributeSet?) : this(
    context,
    attrs,
    0
  )

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  )

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Stops ticks from updating the text after the view leaves the window.
    cancelCountDown()
  }

  fun setClick(click: Boolean) {
    clickable = click
  }

  fun isClick(): Boolean {
    return clickable
  }

  fun setCountDownListener(listener: CountDownListener) {
    countDownListener = listener
  }

  fun showTime(
    hours: String,
    minutes: String,
    seconds: String,
  ) {
    // For example, "00", "00", "45" shows "00:45".
    if (hours == "00" && minutes == "00") {
      text = "$minutes:$seconds"
    }else{
      text = "$hours:$minutes:$seconds"
    }
  }

  /**
   * 设置总时长 设置好自动开始
   */
  fun startCountDown(second: Long) {
    cancelCountDown()
    // Emits 0 through second at once and then each second, so second+1 ticks, e.g. 3 shows 3, 2,
    // 1, 0 remaining.
    disposable = io.reactivex.Observable.intervalRange(0, second+1, 0, 1, TimeUnit.SECONDS)
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .doOnNext(Consumer<Long> { aLong: Long ->
        clickable =false
        val differ = second - aLong
        // Days are removed but never shown, so hours stay within 0 to 23, e.g. differ 90061 gives
        // day 1 and shows "01:01:01".
        val day = differ / 3600 / 24
        val hour = (differ - day * 3600 * 24) / 3600
        val minute = (differ - day * 3600 * 24 - hour * 3600) / 60
        val seconds = differ - day * 3600 * 24 - hour * 3600 - minute * 60

        val hourShow = if (hour < 10) "0$hour" else "$hour"
        val minuteShow = if (minute < 10) "0$minute" else "$minute"
        val secondShow = if (seconds < 10) "0$seconds" else "$seconds"
        showTime(hourShow,minuteShow,secondShow)
      })
      .doOnComplete(io.reactivex.functions.Action {
        clickable = true
        text = "领取金币"
        countDownListener?.onFinish()
      })
      .subscribe()
  }


  fun cancelCountDown() {
    // Calling this before any start or twice in a row does nothing.
    if (disposable != null && !disposable!!.isDisposed()) {
      disposable!!.dispose()
    }
  }

  interface CountDownListener {
    fun onFinish()
  }
}
