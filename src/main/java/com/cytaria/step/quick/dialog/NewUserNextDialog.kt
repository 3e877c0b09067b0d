/*
 * Shows the coin and cash a new user earned, with a coin sound, and offers two ways out. Close
 * dismisses, then asks the listener to refresh and move to its next step; get-now dismisses and
 * opens NewUserResultDialog with the same listener. When progress is already full, a
 * WithdrawReminderDialog is also shown straight away.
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

class NewUserNextDialog (val mContext: Context,val data: NewUserBean,val disLisenter: HomeFragment.CommonLisenter?=null) :
    BaseDialog(mContext, R.layout.dialog_new_user_next) {
    /**
     * 设置宽度占屏幕宽度的比例
     * @return
     */
    override fun setWidthScale(): Float {
        return 1f
    }

    /**
     * 设置弹出的动画
     * @return
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    /**
     * 设置退出的动画
     * @return
     */
    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun init() {
        SoundUtils.playSound("coin")
        findViewById<TextView>(R.id.tv_1).text=data.awardCoin.toString()
        findViewById<TextView>(R.id.tv_2).text=data.awardCash.toString()
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_next_newuser_close),object:RxUtils.OnEvent{
            override fun onEventClick(){
                dismiss()
                disLisenter?.reFresh()
                disLisenter?.nextStep()
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_get_now),object:RxUtils.OnEvent{
            override fun onEventClick(){
                dismiss()
                // Here the listener is handed on rather than called, so NewUserResultDialog
                // decides when reFresh or nextStep run.
                NewUserResultDialog(mContext,disLisenter).show()
            }
        })

        //进度显示满  直接跳转到提现
        (data.progress?: 0).let { if(it>=100){
            // mContext must be an Activity here, or the cast throws.
            val dialog: Dialog=WithdrawReminderDialog(mContext as Activity)
            if (!dialog.isShowing) {
                dialog.show()
            }
        } }
    }

}
