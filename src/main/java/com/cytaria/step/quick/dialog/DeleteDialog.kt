/*
 * Confirmation dialog at 80% of the screen width that shows the given text. The sure button calls
 * the registered listener and then closes the dialog, while the cancel button only closes it.
 */
package com.cytaria.step.quick.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.onViewClick

class DeleteDialog(context: Context, val content: String) :
    BaseDialog(context, R.layout.dialog_delete) {
    /**
     * Stays null until setSureListen is called; if it is never set, the sure button just
     * dismisses.
     */
    var onClickListen: OnClickListen? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_content).text = content

        // The listener runs before dismiss is called.
        onViewClick(findViewById<TextView>(R.id.tv_sure)) {
            onClickListen?.let {
                it.onClickSure()
            }
            dismiss()
        }
        onViewClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }

    }

    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

}
