/*
 * Offers a single red packet. Tapping the closed packet hides it, shows a Lottie animation and,
 * 2000 ms later, closes the dialog and requests a video award of type 29. The result observer is
 * registered at setup against the activity's lifecycle, so it still fires after the dialog is
 * dismissed. It ignores the value already present at setup and removes itself on the first new
 * value. It shows a notification and a RedPacketResultDialog only when that value is type 29. The
 * activity must be an IdiomsGameActivity.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.question.IdiomsGameActivity
import com.cytaria.step.quick.util.RxUtils

import java.util.UUID

class IdiomsAnswerThreeQuestionDialog(activity: Activity): BaseDialog(activity, R.layout.dialog_idioms_three_question) {

    /**
     * Bound to the main looper, so the delayed runnable dismisses the dialog and calls into the
     * view model on the UI thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    val activity: Activity?;

    init {
        this.activity = activity
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss();
        }
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_chai), object : RxUtils.OnEvent {
            override fun onEventClick() {
                findViewById<ImageView>(R.id.iv_chai).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lottie_chai).visibility = View.VISIBLE
                // The dismissal and the request both wait 2000 ms while the animation made visible
                // above plays.
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        dismiss();
                        val map = mutableMapOf<String, Any>()
                        map["redPacketType"] = 29
                        map["videoId"] = ""
                        map["orderNo"] = UUID.randomUUID().toString()
                        map["ecpm"] = "10"
                        // The sign is derived the same way as for the other reward requests: the
                        // ecpm string followed by the order number.
                        map["sign"] = RewardSign.getValue(map["ecpm"].toString() + map["orderNo"])
                        (activity as IdiomsGameActivity).mViewModel.getVideoAward(map)
                    }

                }, 2000)

            }

        })
        // The value an earlier award left is not this packet's result
        val last = (activity as IdiomsGameActivity).mViewModel.newUserLiveData.value
        // The observer is scoped to the activity rather than the dialog, so it outlives the
        // dismiss in the runnable and still receives the result.
        activity.mViewModel?.newUserLiveData?.observe(activity, object : Observer<NewUserBean> {
            override fun onChanged(it: NewUserBean) {
                if (it === last) return
                // One packet, one result: the observer goes with the first new value
                activity.mViewModel.newUserLiveData.removeObserver(this)
                // Because the observer is already removed, a first new value of any other type
                // ends this packet with no notification or dialog.
                if (it.redPacketType == 29 ) {
                    //弹窗
                    FrontsNotify.showNotification(
                        MApplication.application,
                        it.coinRMB,
                        it.progress

                    )
                    RedPacketResultDialog(activity, null, null, it).show()
                }
            }
        })
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1f
    }
}
