/*
 * Asks the user to confirm unbinding. Sure calls the registered OnClickListen and then dismisses,
 * while cancel only dismisses. When no listener was set through setSureListen or the property,
 * sure just closes the dialog. Its width scale of 0.8f is narrower than the 1.0f used by the other
 * dialogs here.
 */
package com.cytaria.step.quick.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.cytaria.step.quick.util.onViewClick
import com.cytaria.step.quick.R

class UnBindWechatDialog(context: Context) :
    BaseDialog(context, R.layout.dialog_unbind_wechat){
    var onClickListen: OnClickListen? = null
    interface  OnClickListen{
        public fun onClickSure()
    }


    override fun init() {
        onViewClick(findViewById<TextView>(R.id.tv_sure)) {
            onClickListen?.onClickSure()
            dismiss()
        }
        onViewClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    fun setSureListen(onClickListen: OnClickListen){
        this.onClickListen = onClickListen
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


}
