/*
 * Builds a confirmation dialog for withdrawing consent to the privacy policy and user agreement.
 * Its text is assembled in init with the app name inserted three times. The sure button calls the
 * registered listener and then dismisses; cancel only dismisses.
 */
package com.cytaria.step.quick.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.cytaria.step.quick.R
import com.blankj.utilcode.util.SpanUtils
import com.cytaria.step.quick.util.onViewClick

class DeleteUserDialog(context: Context) : BaseDialog(context, R.layout.dialog_delete_user) {

    interface OnClickListen {
        fun onClickSure()
    }

    /**
     * Null by default, so sure then just closes the dialog; set directly or through setSureListen.
     */
    var onClickListen: OnClickListen? = null

    override fun init() {
        // The listener runs before dismiss(), while the dialog is still showing.
        onViewClick(findViewById<TextView>(R.id.tv_sure)) {
            onClickListen?.onClickSure()
            dismiss()
        }
        onViewClick(findViewById<TextView>(R.id.tv_cancel)) { dismiss() }
        // SpanUtils joins the fixed sentences and the app name pieces in order; create() puts the
        // result on tv_content.
        SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun setWidthScale(): Float {
        return 0.8F
    }

    /**
     * 入场动画
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    /**
     * 出场动画
     */
    override fun setExitAnim(): AnimatorSet? {
        return null
    }

}
