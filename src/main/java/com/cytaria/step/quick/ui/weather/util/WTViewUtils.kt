package com.cytaria.step.quick.ui.weather.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.step.quick.app.MApplication

object WTScreenUtil {
    fun dp2px(dp: Float): Int = (dp * MApplication.application.resources.displayMetrics.density + 0.5f).toInt()
}

object WTCommonUtils {
    /**
     * While a finger is on the chart the scrolling parents do not take the gesture; the list
     * scrolls with the page instead of on its own.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun solveScrollConflict(view: View, recyclerView: RecyclerView) {
        view.setOnTouchListener { v, event ->
            v.parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL)
            false
        }
        recyclerView.isNestedScrollingEnabled = false
    }
}
