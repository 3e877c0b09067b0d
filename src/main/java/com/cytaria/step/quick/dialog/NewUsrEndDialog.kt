/*
 * Shows a full-width reward dialog with no enter or exit animation, playing a coin sound and
 * filling two text views with the coin and ingot awards from the NewUserBean. The close and "get
 * now" images run the same handler: dismiss this dialog, then call reFresh and then nextStep on
 * the optional listener. If the bean's progress is 100 or more, a WithdrawReminderDialog is opened
 * as well.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.ui.home.HomeFragment
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

class NewUsrEndDialog(val mContext: Context, val newUserBean: NewUserBean, val disLisenter: HomeFragment.CommonLisenter? = null) : BaseDialog(mContext, R.layout.dialog_new_usr_end) {
    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun init() {
        SoundUtils.playSound("coin")
        findViewById<TextView>(R.id.tv_1).text = "${newUserBean.awardCoin}"
        findViewById<TextView>(R.id.tv_2).text = "${newUserBean.awardIngots}"
        // Both buttons share this sequence, so a change to one should be mirrored in the other.
        // Dismissing comes first, so reFresh and nextStep run after this dialog is gone.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_end_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                disLisenter?.reFresh()
                disLisenter?.nextStep()
            }

        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_end_get_now), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                disLisenter?.reFresh()
                disLisenter?.nextStep()
            }

        })

        //提现提醒
        newUserBean.progress?.let {
            // A null progress skips the reminder. For example, 100 shows it and 99 does not.
            if (it >= 100) {
                // The cast requires the dialog to be built with an Activity context; any other
                // Context throws ClassCastException here.
                val dialog = WithdrawReminderDialog(mContext as Activity)
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }
    }
}
