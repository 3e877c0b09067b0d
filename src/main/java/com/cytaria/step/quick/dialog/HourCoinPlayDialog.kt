/*
 * Shows a Glide-loaded image whose taps are passed to a caller-supplied callback. A tap does not
 * dismiss the dialog; touching outside it does.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.widget.ImageView
import com.cytaria.step.quick.R
import com.bumptech.glide.Glide

class HourCoinPlayDialog(context: Context) : BaseDialog(context, R.layout.dialog_hour_coin_play) {
    private var mListener: (() -> Unit)? = null

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun init() {
        Glide.with(context).load(R.mipmap.hour_coin_play).into(findViewById<ImageView>(R.id.iv_dialog_play))
        findViewById<ImageView>(R.id.iv_dialog_play).setOnClickListener {
            // Taps before setOnItemClickListener is called do nothing, because mListener starts as
            // null.
            mListener?.let {
                it.invoke()
            }
        }
        setCanceledOnTouchOutside(true)
    }

    /**
     * The callback is read at tap time, so it can be set before or after show(). A later call
     * replaces any earlier callback.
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
