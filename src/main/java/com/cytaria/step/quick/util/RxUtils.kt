/*
 * Wraps RxBinding click streams so that a view's callback fires on the first click and ignores any
 * further clicks for the following two seconds.
 */
package com.cytaria.step.quick.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import rx.functions.Action1
import java.util.concurrent.TimeUnit

/**
 * Rx操作工具类
 *
 */
object RxUtils {

    /**
     * 该事件处理2秒内，无法触发第二次
     *  防多次点击
     */
    fun doubleClick(view: View, onEvent: OnEvent) {
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void>{
            override fun call(void: Void?) {
                onEvent.onEventClick()
            }

        })
    }

    fun interface OnEvent {
        fun onEventClick()
    }
}
