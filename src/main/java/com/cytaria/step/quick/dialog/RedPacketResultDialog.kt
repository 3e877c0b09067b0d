/*
 * Shows a full-width cash-reward result with a coin sound. Both buttons dismiss, then notify the
 * optional dismiss listener and the click listener with 2 as the which value. A progress of 100 or
 * more opens a WithdrawReminderDialog. When cashWithdraw is present, the cash texts and progress
 * bar are filled from the bean.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils
import java.math.BigDecimal

class RedPacketResultDialog(val mContext: Context, val lisenter: DialogInterface.OnDismissListener? = null, val onClicklisenter: DialogInterface.OnClickListener? = null,
                   val newUserBean: NewUserBean? = null) : BaseDialog(mContext, R.layout.dialog_red_packet_result) {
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
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_result_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                lisenter?.onDismiss(this@RedPacketResultDialog)
                // The OnDismissListener is called by hand here after dismiss(), and the same 2 is
                // sent from both buttons, so a receiver cannot tell them apart.
                onClicklisenter?.onClick(this@RedPacketResultDialog, 2)
            }

        })


        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_goto), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                lisenter?.onDismiss(this@RedPacketResultDialog)
                onClicklisenter?.onClick(this@RedPacketResultDialog, 2)
            }

        })

        //提现提醒
        newUserBean?.progress?.let {
            if (it >= 100) {
                // The context must be an Activity, or this cast throws ClassCastException.
                val dialog = WithdrawReminderDialog(mContext as Activity)
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }


        if (newUserBean?.cashWithdraw!=null){
            findViewById<TextView>(R.id.tv_cash_config).text = "满${newUserBean?.cashWithdraw}元即可微信提现"
            findViewById<TextView>(R.id.tv_result_add).text = "+${newUserBean?.awardCash}元"
            findViewById<TextView>(R.id.tv_result_account).text = newUserBean?.cash
            // Example: cashWithdraw "0.3" and cash "0.12" give 0.3 − 0.12 = 0.18, shown as "0.180"
            // with three decimals.
            findViewById<TextView>(R.id.tv_difference).text = "仅差${String.format("%.3f",newUserBean?.cashWithdraw!!.toDouble()-newUserBean?.cash!!.toDouble())}元可提现"
            // Uses the same example: 0.12 / 0.3 at scale 3 is 0.400, times 100 is 40.000, so the
            // bar shows 40. toInt drops the fraction, and a cashWithdraw of zero makes divide
            // throw ArithmeticException.
            val percent = BigDecimal(newUserBean?.cash).divide(BigDecimal(newUserBean?.cashWithdraw),3,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal("100"))
            findViewById<ProgressBar>(R.id.pb_result).progress = percent.toInt()
        }
    }

}
