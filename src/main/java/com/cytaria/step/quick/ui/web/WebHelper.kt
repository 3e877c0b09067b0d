/*
 * Starts the two web activities, passing the page address and title as extras under ARG_URL and
 * ARG_TITLE. showWeb also passes ARG_TYPE, which defaults to 0, and opens H5Activity; showOtherWeb
 * passes no type and opens OtherH5Activity. Both throw on a null context, because it is
 * force-unwrapped before the activity starts.
 */
package com.cytaria.step.quick.ui.web

import android.content.Context
import android.content.Intent

/**
 * Web启动类
 */
object WebHelper {

    inline fun showWeb(
        context: Context?,
        url: String?,
        title: String?,
        type:Int=0
    ) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.putExtra(ARG_TYPE,type)
        intent.setClass(context!!, H5Activity::class.java)
        context.startActivity(intent)
    }
    inline fun showOtherWeb(
        context: Context?,
        url: String?,
        title: String?
    ) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.setClass(context!!, OtherH5Activity::class.java)
        context.startActivity(intent)
    }


    interface WebLoadCallBack {
        /**
         * 加载完成
         */
        fun loadComplete(url: String?)

        /**
         * 加载前
         */
        fun loadBefore(url: String?)

        /**
         * 加载失败
         */
        fun loadError(error: String)
    }

    /**
     * Web网址
     */
    const val ARG_URL = "url"

    /**
     * Web标题
     */
    const val ARG_TITLE = "title"
    /**
     * Web类型
     */
    const val ARG_TYPE = "type"

}
