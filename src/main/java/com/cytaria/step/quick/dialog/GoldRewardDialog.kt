/*
 * Shows the coins and ingots just awarded and plays the "coin" sound as soon as init runs. A
 * progress of 100 or more also opens a WithdrawReminderDialog on top. Both buttons dismiss the
 * dialog and then call the given OnDismissListener with this dialog.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

class GoldRewardDialog(
    val mContext: Context,
    val awardCoin: Int?,
    val awardIngots: Int?,
    val lisenter: DialogInterface.OnDismissListener? = null,
    val progress: Int? = 0
) :
    BaseDialog(
        mContext,
        R.layout.dialog_gold_reward
    ) {
    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun init() {
        SoundUtils.playSound("coin")
        // A null amount leaves the layout's own text in place.
        awardCoin?.let { findViewById<TextView>(R.id.tv_gold_award).text = it.toString() }
        awardIngots?.let { findViewById<TextView>(R.id.tv_yb_award).text = it.toString() }

        // A null progress counts as 0. For example, 100 or 120 opens the reminder and 99 does not.
        if ((progress ?: 0) >= 100) {
            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException here.
            val withdrawReminderDialog = WithdrawReminderDialog((mContext as Activity))
            if (!withdrawReminderDialog.isShowing) {
                withdrawReminderDialog.show()
            }
        }

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_glod_award_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                // The listener is called by hand after dismiss(), because it is never registered
                // on the dialog itself.
                lisenter?.onDismiss(this@GoldRewardDialog)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_gold_award_getnow), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                lisenter?.onDismiss(this@GoldRewardDialog)
            }
        })
    }
}
