/*
 * Shows the withdrawn amount as "+amount元现金" and closes itself 3000 ms after init. Just before
 * dismissing, it calls the optional OnEndListener.close.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.cytaria.step.quick.R

class WithdrawSuccessDialog(context: Context, val amount: String?) :
    BaseDialog(context, R.layout.dialog_withdraw_success) {

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    /**
     * The handler uses the main looper, so the delayed close runs on the UI thread.
     */
    private var mHandler = Handler(Looper.getMainLooper())

    interface OnEndListener {
        fun close()
    }

    private var listener: OnEndListener? = null

    /**
     * Set this before the dialog shows, because the delayed callback reads the listener when it
     * fires.
     */
    fun setOnEndListener(listener: OnEndListener?) {
        this.listener = listener
    }

    override fun init() {
        val view = findViewById<TextView>(R.id.tv_cash)
        // Kotlin's String.plus turns a null amount into the text "null".
        view.text = "+".plus(amount).plus("元现金")
        mHandler.postDelayed({
            listener?.close()
            dismiss()
        }, 3000)
    }
}
