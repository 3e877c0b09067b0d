/*
 * Shows a tappable image that goes through RxUtils.doubleClick. When it fires, the image is
 * swapped for a Lottie animation. Two seconds later the dialog dismisses itself and calls chai()
 * on the listener, if one is set.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.RxUtils

class IdiomsAnswerFiveQuestionDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_idioms_five_question) {
    private var listener: OnSelectButtonListener?=null
    /**
     * The handler is bound to the main looper, so the delayed dismiss and callback run on the UI
     * thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    override fun setWidthScale(): Float {
        return 0.9f
    }

    /**
     * Passing null clears the callback. The delayed task reads listener when it runs, so a
     * listener set during the two-second wait is the one called.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun init() {
        val ivFiveChai= findViewById<ImageView>(R.id.iv_five_chai)
        RxUtils.doubleClick(ivFiveChai,object : RxUtils.OnEvent {
            override fun onEventClick() {
                findViewById<ImageView>(R.id.iv_five_chai).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lottie_five_chai).visibility = View.VISIBLE
                // dismiss() runs before chai(), so the listener is called with the dialog already
                // closed.
                mHandler.postDelayed({
                    dismiss()
                    listener?.chai()
                }, 2000)
            }
        })
    }

    interface OnSelectButtonListener {
        fun chai()
    }


    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }
}
