/*
 * Shows the coin and ingot amounts of a reward, plays the coin sound as it opens, and stacks a
 * WithdrawReminderDialog on top once progress reaches 100. With type 1, closing also finishes the
 * host Activity, so mContext must then be an Activity; the same cast runs whenever the reminder is
 * shown.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

class IdiomsFengluDialog(val mContext: Context, val type:Int? = 0, val coin:Int? = 0, val ingot:Int? = 0, val progress:Int? = 0, ) : BaseDialog(mContext, R.layout.dialog_idioms_fenglu) {

    override fun init() {
        SoundUtils.playSound("coin")
        //关闭弹窗
        RxUtils.doubleClick(
            findViewById<ImageView>(R.id.iv_close),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    if (type == 1){
                        dismiss()
                        (mContext as Activity).finish()
                    }else{
                        dismiss()
                    }
                }
            })
        findViewById<TextView>(R.id.tv_1).text = coin.toString()
        findViewById<TextView>(R.id.tv_2).text = ingot.toString()
        // A null progress counts as 0, and the elvis operator binds tighter than >=, so this reads
        // (progress ?: 0) >= 100: 100 shows the reminder and 99 does not.
        if (progress ?: 0 >= 100){
            val dialog =
                WithdrawReminderDialog(
                    (mContext as Activity)
                )
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setEnterAnim(): Void? {
        return null
    }

}
