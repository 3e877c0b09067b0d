/*
 * A dialog that, when its retry image is tapped, requests a reward from the award endpoint and, on
 * success, passes the returned NewUserBean to a notification and to NewUsrEndDialog. init wires
 * three click targets and starts a main-thread loop that replays the finger animation every 2
 * seconds. removeHandler stops that loop, and every dismissal path in the dialog calls it before
 * dismiss. Close and abandon ask the listener to refresh and then advance; the success path passes
 * the listener on to the next dialog.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.home.HomeFragment
import com.cytaria.step.quick.util.RxUtils
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewUserResultDialog(
    context: Context,
    val disLisenter: HomeFragment.CommonLisenter? = null
) : BaseDialog(context, R.layout.dialog_new_user_result) {

    var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Each call builds a new request with a fresh UUID orderNo, so repeated taps send distinct
     * orders.
     */
    fun getLuck() {
        var map = mutableMapOf<String, Any>(
            "redPacketType" to 9,
            "videoId" to "",
            "ecpm" to "1",
            "click" to "0",
            "orderNo" to UUID.randomUUID().toString()
        )
        // The sign covers ecpm followed by orderNo, e.g. "1" + "3f2a…" gives "13f2a…", so both
        // entries must be set before this line.
        map["sign"] = RewardSign.getValue("${map["ecpm"]}${map["orderNo"]}")
        // The scope is created per call and is not tied to the dialog, so the request still
        // finishes after a dismiss; running on Main makes the view access in the catch allowed.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val responseBody = RetrofitClient(1).service.getAward(map)
                // Only code 200 dismisses this dialog and opens NewUsrEndDialog. Any other code or
                // an exception leaves it open; an exception brings its close button back.
                if (responseBody.code == 200) {
                    var data: NewUserBean = responseBody.data
                    // Clears the animation loop first so runnable stops reposting itself once the
                    // dialog is gone.
                    removeHandler()
                    dismiss()
                    FrontsNotify.showNotification(
                        MApplication.application,
                        data.coinRMB, data.progress
                    )
                    // The listener's reFresh and nextStep are not called here; the listener goes
                    // to NewUsrEndDialog instead.
                    NewUsrEndDialog(mcontext, data, disLisenter).show()
                }
            } catch (ex: Exception) {
                findViewById<ImageView>(R.id.iv_newuser_result_close).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Close and abandon share identical handling.
     */
    override fun init() {
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_newuser_result_close), object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                removeHandler()
                dismiss()
                disLisenter?.reFresh()
                disLisenter?.nextStep()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_abandon_award), object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                removeHandler()
                dismiss()
                disLisenter?.reFresh()
                disLisenter?.nextStep()
            }
        })

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The close button stays hidden unless the request fails with an exception.
                findViewById<ImageView>(R.id.iv_newuser_result_close).visibility = View.GONE
                getLuck()
            }
        })
        // Starts a loop: runnable posts itself again every 2000 ms until removeHandler clears the
        // handler.
        handler.postDelayed(runnable, 2000)
    }

    fun removeHandler() {
        // Passing null removes every pending callback and message on this handler, which includes
        // runnable.
        handler.removeCallbacksAndMessages(null)
    }

    val runnable = object : Runnable {
        // Reposts before playing the animation, so the next run is already queued when lav_finger
        // starts.
        override fun run() {
            //要执行的任务
            handler.postDelayed(this, 2000)
            findViewById<LottieAnimationView>(R.id.lav_finger).playAnimation()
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
