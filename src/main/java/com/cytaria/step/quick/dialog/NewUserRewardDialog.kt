/*
 * A reward prompt whose Lottie view, when tapped, hides the close button and requests an award of
 * redPacketType 1. A code 200 response with non-empty data dismisses this dialog, shows a
 * notification with coinRMB and progress, and opens NewUserNextDialog with the same listener.
 * Closing calls only nextStep on the listener.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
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
import kotlinx.coroutines.launch

class NewUserRewardDialog(
    context: Context,
    val disLisenter: HomeFragment.CommonLisenter? = null
) : BaseDialog(context, R.layout.dialog_new_user_reward) {
    override fun init() {
        // Unlike NewUserResultDialog, closing here does not call reFresh.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_new_user_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
                disLisenter?.nextStep()
            }
        })
        RxUtils.doubleClick(findViewById<LottieAnimationView>(R.id.iv_open_new_user), object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                // Hides close while the request runs, so the user cannot dismiss mid-request;
                // getNewUserAward restores it if the dialog is still showing.
                findViewById<ImageView>(R.id.iv_new_user_close).visibility = View.GONE
                var map = mutableMapOf<String, Any>(
                    "redPacketType" to 1,
                    "videoId" to "",
                    "orderNo" to UUID.randomUUID().toString(),
                    "ecpm" to "1",
                    "click" to "0"
                )
                // Same sign formula as NewUserResultDialog: ecpm then orderNo, e.g. "1" + "9b7c…"
                // gives "19b7c…".
                map["sign"] = RewardSign.getValue("${map["ecpm"]}${map["orderNo"]}")
                getNewUserAward(map)
            }
        })
    }

    private fun getNewUserAward(map: Map<String, Any>) {
        // Main dispatcher keeps the view changes below on the UI thread; the scope outlives the
        // dialog.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val responseBody = RetrofitClient(1).service.getAward(map)
                if (responseBody.code == 200) {
                    // Only code 200 with non-empty data dismisses this dialog and opens
                    // NewUserNextDialog. Otherwise this dialog stays open and its close button
                    // comes back.
                    if (ObjectUtils.isNotEmpty(responseBody.data)) {
                        // After this, isShowing is false, so the close button is not made visible
                        // again at the end of the coroutine.
                        dismiss()
                        FrontsNotify.showNotification(
                            MApplication.application,
                            responseBody.data.coinRMB, responseBody.data.progress
                        )
                        NewUserNextDialog(mcontext, responseBody.data, disLisenter).show()
                    }
                }
            } catch (ex: Exception) {
            }
            // Still showing: the award failed (an error, another code or no data)
            if (isShowing) findViewById<ImageView>(R.id.iv_new_user_close).visibility = View.VISIBLE
        }
    }

    override fun setWidthScale(): Float {
        return 1.0f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
