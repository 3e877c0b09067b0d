package com.cytaria.step.quick.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils

/**
 * Makes room for the status bar above a top view drawn under it.
 */
object StatusBarUtil {

    /** Adds the status bar height to the view's top margin. */
    fun setMargin(context: Context, view: View) {
        val lp = view.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin += BarUtils.getStatusBarHeight()
        }
        view.layoutParams = lp
    }

    /** Adds the status bar height to the view's top padding, and to its height when that is fixed. */
    fun setPaddingSmart(context: Context, view: View) {
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += BarUtils.getStatusBarHeight()
        }
        view.setPadding(
            view.paddingLeft, view.paddingTop + BarUtils.getStatusBarHeight(),
            view.paddingRight, view.paddingBottom
        )
    }

    /** Dark status-bar text (for a light top) when dark is true, light text otherwise. */
    fun darkMode(activity: Activity, dark: Boolean) {
        BarUtils.setStatusBarLightMode(activity, dark)
    }
}
