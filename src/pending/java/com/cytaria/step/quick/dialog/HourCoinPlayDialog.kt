package com.cytaria.step.quick.dialog

import android.content.Context
import android.widget.ImageView
import com.cytaria.step.quick.R
import u7c72u8836u9c45u77e1.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72

class HourCoinPlayDialog(context: Context) : BaseDialog(context, 2131427408) {
    private var mListener: (() -> Unit)? = null

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun init() {
        u9b1au9b1au9dd9u8c9cu7c72.龘鷙(context).鷙龘(2131558422).癵簾簾颱鷙籲颱糴(findViewById<ImageView>(R.id.iv_dialog_play))
        // A click with no listener set does nothing.
        findViewById<ImageView>(R.id.iv_dialog_play).setOnClickListener {
            mListener?.let {
                it.invoke()
            }
        }
        // Tapping outside dismisses without invoking the listener.
        setCanceledOnTouchOutside(true)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(mListener: () -> Unit) {
        this.mListener = mListener
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }
}
