/*
 * A confirmation dialog at 80% of the width, with no animations. The sure button notifies the
 * listener stored by setSureListen and then dismisses. The cancel button only dismisses.
 */
package com.cytaria.step.quick.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.onViewClick

//电量不足弹窗
class PowerNotEnoughDialog(context: Context) : BaseDialog(context, R.layout.dialog_power_not_enough) {
    var onClickListen: OnClickListen? = null
    override fun init() {
        onViewClick(findViewById<TextView>(R.id.tv_sure)) {
            // The listener runs before dismiss. With no listener set, the sure button just closes
            // the dialog.
            onClickListen?.onClickSure()
            dismiss()
        }
        onViewClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }

    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }


    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }


    interface OnClickListen {
        fun onClickSure()
    }
}
