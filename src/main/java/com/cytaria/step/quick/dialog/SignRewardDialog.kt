/*
 * Shows a sign-in reward prompt whose sign button builds a signed award request and sends it on a
 * main-thread coroutine. On a code 200 reply the dialog closes itself, posts a notification with
 * the returned coinRMB and progress, and opens SignRewardResultDialog with the same data and
 * listener. The running job is kept in request so that detaching the dialog cancels it.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.home.HomeFragment
import com.cytaria.step.quick.util.RxUtils
import java.util.LinkedHashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SignRewardDialog(context: Context, val commonLisenter: HomeFragment.CommonLisenter?=null) :
    BaseDialog(context, R.layout.dialog_sign_reward) {
    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        val btnSign: ImageView = findViewById(R.id.btn_sign)
        RxUtils.doubleClick(btnSign, object : RxUtils.OnEvent {
            override fun onEventClick() {
                signReward()
                // Once sign is tapped, iv_close is hidden until a failed request brings it back;
                // this dialog is dismissed only by the code 200 branch below.
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            }
        })
    }

    // The pending award request, cancelled when the dialog leaves the window
    private var request: Job? = null

    fun signReward() {
        val map = LinkedHashMap<String, Any>()
        map["redPacketType"] = 2
        map["videoId"] = ""
        // A fresh random orderNo is made on each call, so every tap sends a distinct order.
        map["orderNo"] = UUID.randomUUID().toString()
        map["ecpm"] = "1"
        map["click"] = "0"
        // The sign covers ecpm followed by orderNo, e.g. "1" plus the UUID, so it must be computed
        // after both are set and in that order.
        map["sign"] = RewardSign.getValue("${map["ecpm"]}${map["orderNo"]}")
        // Each call makes a new scope, and request holds only the most recent job.
        request = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = RetrofitClient(1).service.getAward(map)
                // Any other code returns without changing the views, so iv_close stays hidden.
                if(result.code==200){
                    val data = result.data
                    // This dialog is dismissed before the result dialog is shown, so the two are
                    // never on screen together.
                    dismiss()
                    FrontsNotify.showNotification(MApplication.application,result.data.coinRMB,result.data.progress)
                    SignRewardResultDialog(mcontext, data, commonLisenter).show()
                }
            } catch (e: Exception) {
                // a failed request gives the way out back
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            }
        }
    }


    /**
     * Cancelling here stops a reply from dismissing this dialog or opening the result dialog after
     * the window is gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        request?.cancel()
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1.0f
    }
}
