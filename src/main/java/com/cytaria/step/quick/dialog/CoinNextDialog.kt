/*
 * Shows a full-width reward dialog with the coin and ingot amounts from a NewUserBean, and plays
 * the coin sound when it opens. Closing it dismisses the dialog, then asks the optional refresh
 * listener to reload, then reports the stored position to the optional click listener. If progress
 * has reached 100, a withdraw reminder dialog opens on top.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.ui.home.HomeFragment
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils

class CoinNextDialog(
    val mContext: Context,
    val newUserBean: NewUserBean,
    val lisenter: DialogInterface.OnClickListener?,
    val refreshLisenter: HomeFragment.CommonLisenter? = null,
    val position: Int
) : BaseDialog(mContext, R.layout.dialog_coin_next) {

    override fun init() {
        SoundUtils.playSound("coin")
        val tvCoin = findViewById<TextView>(R.id.tv_g_glod)
        tvCoin.text = newUserBean.awardCoin.toString()
        val tvIngots = findViewById<TextView>(R.id.tv_g_yb)
        tvIngots.text = newUserBean.awardIngots.toString()

        val closeIv = findViewById<ImageView>(R.id.iv_coinnext_close)
        RxUtils.doubleClick(closeIv,
                object :
                    RxUtils.OnEvent {
                    override fun onEventClick() {
                        dismiss()
                        refreshLisenter?.reFresh()
                        // The position goes in as the which argument, so the caller can tell which
                        // item's reward was closed.
                        lisenter?.onClick(this@CoinNextDialog,position)
                    }

                })
        // A null progress counts as 0, so only values of 100 or more open the reminder; for
        // example, 99 shows nothing.
        if ((newUserBean.progress?:0) >= 100){
            var dialog = WithdrawReminderDialog(mContext as Activity)
            if (!dialog.isShowing){
                dialog.show()
            }
        }
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
