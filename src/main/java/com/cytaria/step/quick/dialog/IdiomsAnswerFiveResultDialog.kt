/*
 * Shows the reward from a five-question idioms round: it plays a sound and shows the coin and
 * ingot counts. All three controls lead to closeDialog. If progress is 100 or more, init also
 * opens a WithdrawReminderDialog. Each init asks the hosting IdiomsGameActivity's view model to
 * refresh.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.question.IdiomsGameActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

/**
 * mContext must be an IdiomsGameActivity. init casts it to that type, and the reminder and
 * closeDialog cast it to Activity.
 */
class IdiomsAnswerFiveResultDialog(val mContext: Context, val coin: Int? = 0, val ingot: Int? = 0, val progress: Int? = 0) : BaseDialog(mContext, R.layout.dialog_idioms_five_result) {

    override fun setWidthScale(): Float {
        return 1.0f
    }

    override fun init() {
        SoundUtils.playSound("coin")
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                closeDialog()
            }

        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_happy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                closeDialog()
            }

        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_get_now), object : RxUtils.OnEvent {
            override fun onEventClick() {
                closeDialog()
            }

        })
        findViewById<TextView>(R.id.tv_1).text = coin.toString()
        findViewById<TextView>(R.id.tv_2).text = ingot.toString()

        // A null progress counts as 0, so only a value of 100 or more shows the reminder.
        if ((progress ?: 0) >= 100) {
            val dialog: Dialog = WithdrawReminderDialog(
                    mContext as Activity)
            if (!dialog.isShowing) dialog.show()
        }

        (mContext as IdiomsGameActivity).mViewModel.refreshData()

    }
    private fun closeDialog() {
        // The result dialog is dismissed before the stored score decides what comes next.
        dismiss()
        val idiomsGrade = MmkvUtil.getInt("Idioms_score", 0)
        // Only the listed scores open IdiomsShengGuanSuccessDialog and leave the activity open.
        // Any other score finishes the activity, including the default 0 when the key is missing.
        when(idiomsGrade){
            1,10,50,100,300,600,1000 -> {
                val dialog = IdiomsShengGuanSuccessDialog(mContext)
                dialog.show()
                return

            }
        }
        (mContext as Activity).finish()
    }
    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }
}
