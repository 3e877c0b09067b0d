/*
 * Plays the "cash" sound as soon as init runs and offers two actions. The close icon dismisses the
 * dialog. The withdraw button, wrapped by RxUtils.doubleClick, opens CoinsIngotsWithdrawActivity
 * from the given activity and then dismisses.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.withdraw.CoinsIngotsWithdrawActivity
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

/**
 * The activity is kept as a property because the button handler later needs it to start the
 * withdraw screen.
 */
class WithdrawReminderDialog(val activity: Activity) :
    BaseDialog(activity, R.layout.dialog_withdraw_reminder) {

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
        SoundUtils.playSound("cash")
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { this.dismiss() }
        val view = findViewById<ImageView>(R.id.btn_tx)
        RxUtils.doubleClick(view, object : RxUtils.OnEvent {
            override fun onEventClick() {
                activity.startActivity(Intent(activity, CoinsIngotsWithdrawActivity::class.java))
                dismiss()
            }
        })
    }
}
