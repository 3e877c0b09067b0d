/*
 * Shows a red-packet award dialog. Tapping the open image swaps in a Lottie animation and sends a
 * signed award request whose packet type is the constructor's position. On success the dialog
 * dismisses itself, posts a notification and opens CoinNextDialog, handing on the award data, both
 * listeners and position. The pending request is kept as a Job so that onDetachedFromWindow can
 * cancel it.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.home.HomeFragment
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GetCoinDialog(
    context: Context,
    val position: Int = 0,
    val lisenter: DialogInterface.OnClickListener? = null,
    val refreshLisenter: HomeFragment.CommonLisenter? = null
) :
    BaseDialog(
        context,
        R.layout.dialog_get_coin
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
        // Closing also stops the Lottie animation.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_getcoin_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                findViewById<LottieAnimationView>(R.id.lv_getcoin_open).cancelAnimation()
            }
        })
        // Opening hides the close button until the request ends. A failure or a refusal brings it
        // back; on success the dialog is dismissed.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_getcoin_open), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The request is launched on Dispatchers.Main, so its body runs only after this
                // handler returns. Hiding the close button after openFiveRedPacket() therefore
                // still takes effect before any result arrives.
                findViewById<LottieAnimationView>(R.id.lv_getcoin_open).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_getcoin_open).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lv_getcoin_open).playAnimation()
                openFiveRedPacket()
                findViewById<ImageView>(R.id.iv_getcoin_close).visibility = View.GONE
            }
        })
    }

    // The pending award request, cancelled when the dialog leaves the window
    private var request: Job? = null

    /**
     * 红包统一领取
     */
    fun openFiveRedPacket() {
        // Each call builds a fresh map: the packet type from position, an empty videoId and a
        // fixed ecpm of "1".
        val paramsMap = mutableMapOf<String, Any>()
        paramsMap["redPacketType"] = position
        paramsMap["videoId"] = ""
        paramsMap["ecpm"] = "1"

        // A new random UUID per call gives every tap its own order number.
        paramsMap["orderNo"] = UUID.randomUUID().toString()
        // The signed input is ecpm followed by orderNo, for example "1" plus the UUID text. The
        // leading "" makes the map's Any values join as strings.
        paramsMap["sign"] = RewardSign.getValue("" + paramsMap["ecpm"] + paramsMap["orderNo"])
        // This scope is not tied to any lifecycle. Only the Job stored in request can stop it, and
        // each call overwrites the previous one.
        request = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiResult = RetrofitClient(1).service.getAward(paramsMap)
                // The reward is applied only for code 200 with non-empty data. Any other reply
                // puts the buttons back, as an exception does.
                if (apiResult.code == 200 && ObjectUtils.isNotEmpty(apiResult.data)) {
                    // On success the order is: stop the animation, dismiss, notify, then show the
                    // next dialog on mcontext.
                    findViewById<LottieAnimationView>(R.id.lv_getcoin_open).cancelAnimation()
                    dismiss()
                    FrontsNotify.showNotification(
                        MApplication.application,
                        apiResult.data.coinRMB,
                        apiResult.data.progress
                    )
                    CoinNextDialog(
                        mcontext,
                        apiResult.data,
                        lisenter,
                        refreshLisenter,
                        position
                    ).show()
                } else {
                    findViewById<LottieAnimationView>(R.id.lv_getcoin_open).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_getcoin_open).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_getcoin_close).visibility = View.VISIBLE
                }
            } catch (error: Exception) {
                findViewById<LottieAnimationView>(R.id.lv_getcoin_open).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_getcoin_open).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_getcoin_close).visibility = View.VISIBLE
            }
        }
    }


    /**
     * This also runs when the dialog leaves the window without going through the close button,
     * e.g. when its activity ends while the request is pending.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling keeps a late reply from dismissing this dialog or opening CoinNextDialog.
        request?.cancel()
        findViewById<LottieAnimationView>(R.id.lv_getcoin_open).cancelAnimation()
    }
}
