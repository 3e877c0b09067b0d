/*
 * Shows the award from a successful sign, playing the coin sound and filling tv_1 and tv_2 with
 * awardCoin and awardIngots. The close icon and btn_now_get both dismiss and then call reFresh on
 * the listener, if one was given. When progress has reached 100, a WithdrawReminderDialog is also
 * opened on top.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.ui.home.HomeFragment
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

class SignRewardResultDialog(
    val mContext: Context,
    val newUserBean: NewUserBean,
    val commonLisenter: HomeFragment.CommonLisenter? = null
) :
    BaseDialog(mContext, R.layout.dialog_sign_reward_result) {

    override fun init() {
        SoundUtils.playSound("coin")
        findViewById<TextView>(R.id.tv_1).text = newUserBean.awardCoin.toString()
        findViewById<TextView>(R.id.tv_2).text = newUserBean.awardIngots.toString()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
            // The dialog is dismissed before the listener refreshes its screen.
            if(commonLisenter!=null) commonLisenter.reFresh()
        }
        RxUtils.doubleClick(findViewById<ImageView>(R.id.btn_now_get), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                if(commonLisenter!=null) commonLisenter.reFresh()
            }
        })
        // A null progress counts as 0, so 99 or null shows nothing extra, while 100 or more opens
        // the reminder.
        if ((newUserBean.progress?:0) >= 100){
            // mContext must be an Activity, or this cast throws when progress reaches 100.
            val withdrawReminderDialog: Dialog = WithdrawReminderDialog(this.mContext as Activity)
            if (!withdrawReminderDialog.isShowing) {
                withdrawReminderDialog.show()
            }
        }
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1.0f
    }
}
