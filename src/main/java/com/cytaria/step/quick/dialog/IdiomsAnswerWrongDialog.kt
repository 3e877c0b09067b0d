/*
 * Reports a wrong answer and forwards the close and "see" button taps to a listener registered
 * through setOnSelectButtonListener. Each button calls the listener and then dismisses the dialog.
 * Without a listener, neither button does anything, including closing.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.RxUtils

class IdiomsAnswerWrongDialog(context: Context) : BaseDialog(context, R.layout.dialog_idioms_answer_wrong) {

    private var listener: OnSelectButtonListener? = null;

    interface OnSelectButtonListener {
        fun close();

        fun see();
    }

    override fun init() {
        // The "see" button is hidden at setup, so its tap handler below fires only if the view is
        // shown again.
        findViewById<ImageView>(R.id.iv_see_tishi).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // With no listener set, a tap on close leaves the dialog open.
            if (listener != null){
                listener?.close();
                dismiss();
            }
        }

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_see_tishi), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (listener != null) {
                    listener?.see()
                    dismiss();
                }
            }

        })
    }

    /**
     * Passing null detaches the listener and makes both buttons inert.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1f
    }
}
