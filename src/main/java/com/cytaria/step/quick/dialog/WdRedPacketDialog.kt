/*
 * Shows a red-packet dialog whose open button swaps to a Lottie animation and sends an award
 * request built from the constructor's type. A reply with code 200 and non-empty data closes this
 * dialog, posts a notification with the coin and progress values, and opens RedPacketResultDialog
 * with this dialog's two listeners passed on. The close button instead dismisses and calls both
 * listeners itself. The animation is cancelled when the dialog leaves the window.
 */
package com.cytaria.step.quick.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The listeners are called directly only from the close button; after a successful open they are
 * handed to the result dialog.
 */
class WdRedPacketDialog(context: Context, val type: Int, val onDismissListener: DialogInterface.OnDismissListener? = null, val onClicklisenter: DialogInterface.OnClickListener? = null) :
    BaseDialog(context,R.layout.dialog_wd_red_packet) {
    override fun setExitAnim(): AnimatorSet? {

        return null
    }


    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
            onDismissListener?.onDismiss(this@WdRedPacketDialog)
            // Passes 1 as the which argument, whatever the dialog's state.
            onClicklisenter?.onClick(this@WdRedPacketDialog,1)
        }

        // The open button is hidden before the request starts, so it can't be tapped again until a
        // failure brings it back.
        RxUtils.doubleClick( findViewById<ImageView>(R.id.iv_hongbao_open),object :RxUtils.OnEvent{
            override fun onEventClick() {
                findViewById<ImageView>(R.id.iv_hongbao_open).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lv_open_large).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lv_open_large).playAnimation()
                openLargeRedpacket()
            }
        })
    }

    private fun openLargeRedpacket() {
        var reqData = mutableMapOf<String, Any>()
        reqData["redPacketType"] =   type
        reqData["videoId"] = ""
        reqData["ecpm"] = "1"
        reqData["orderNo"] =  UUID.randomUUID().toString()
        // The sign covers ecpm followed by orderNo, for example "1" plus the fresh UUID, so both
        // keys must be set first.
        reqData["sign"] =  RewardSign.getValue(reqData["ecpm"].toString() + reqData["orderNo"].toString())

        CoroutineScope(Dispatchers.Main).launch {
            try{
                val result = RetrofitClient(1).service.getAward(reqData);
                // Only a 200 code with non-empty data closes this dialog and shows the result; any
                // other reply or an exception leaves this dialog open (an exception with its open
                // button back).
                if (result.code == 200 && ObjectUtils.isNotEmpty(result.data)) {
                    dismiss()
                    FrontsNotify.showNotification(
                        MApplication.application,
                        result.data.coinRMB,
                        result.data.progress
                    )
                    RedPacketResultDialog(mcontext, onDismissListener,onClicklisenter,result.data).show()
                }
            }catch (e :Exception){
                // Restores the open button after a failed request so the user can try again.
                findViewById<LottieAnimationView>(R.id.lv_open_large).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_hongbao_open).visibility = View.VISIBLE
            }
        }
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animation so it does not keep playing after the dialog is gone.
        findViewById<LottieAnimationView>(R.id.lv_open_large).cancelAnimation()
    }
}
