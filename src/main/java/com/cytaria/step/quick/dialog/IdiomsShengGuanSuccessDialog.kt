/*
 * Congratulates the player on a new rank and lets them claim its reward. Tapping the claim
 * animation dismisses the dialog, logs an analytics event and calls getReward. getReward posts a
 * signed award request through the game activity's view model and waits on newUserLiveData for the
 * answer. A recognized answer raises a notification and opens IdiomsFengluDialog with type 1, so
 * closing that dialog finishes the activity, just as closing this one does.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.question.IdiomsGameActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.umeng.analytics.MobclickAgent
import java.util.UUID

/**
 * Rank-up dialog. The title and the reward type both come from the stored Idioms_score. Claiming
 * requires mContext to be an IdiomsGameActivity.
 */
class IdiomsShengGuanSuccessDialog(val mContext: Context):BaseDialog(mContext, R.layout.dialog_idioms_shengguan_success) {
    override fun init() {
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottie_get).visibility = View.VISIBLE
        // Only the exact scores 1, 10, 50, 100, 300, 600 and 1000 set a title; any other score,
        // including the default 0, keeps the layout's own text.
        when(MmkvUtil.getInt("Idioms_score",0)){
            1 ->{
                findViewById<TextView>(R.id.tv_title).text = "秀才"
            }
            10 ->{
                findViewById<TextView>(R.id.tv_title).text = "举人"
            }
            50 ->{
                findViewById<TextView>(R.id.tv_title).text = "贡士"
            }
            100 ->{
                findViewById<TextView>(R.id.tv_title).text = "进士"
            }
            300 ->{
                findViewById<TextView>(R.id.tv_title).text = "探花"
            }
            600 ->{
                findViewById<TextView>(R.id.tv_title).text = "榜眼"
            }
            1000 ->{
                findViewById<TextView>(R.id.tv_title).text="状元"
            }
        }
        //关闭弹窗
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Closing without claiming also finishes the hosting activity, so mContext must be an
            // Activity.
            dismiss()
            (mContext as Activity).finish()
        }
        RxUtils.doubleClick(findViewById<LottieAnimationView>(R.id.lottie_get),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    dismiss()
                    MobclickAgent.onEvent(mContext, "shengguan_success")
                    // The score is read again at tap time, not reused from init. An unlisted score
                    // sends no request at all, while a score of 50, for example, claims type 23.
                    when(MmkvUtil.getInt("Idioms_score",0)){
                        1 ->{
                            getReward(32)
                        }
                        10 ->{
                            getReward(22)
                        }
                        50 ->{
                            getReward(23)
                        }
                        100 ->{
                            getReward(24)
                        }
                        300 ->{
                            getReward(25)
                        }
                        600 ->{
                            getReward(26)
                        }
                        1000 ->{
                            getReward(27)
                        }
                    }
                }
            })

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

    //领取金币
    private fun getReward(type:Int){
        val params: MutableMap<String, Any> = mutableMapOf()
        params["redPacketType"] = type
        params["videoId"] = ""
        // Each claim gets a fresh random order number, so no two requests share an id.
        params["orderNo"] = UUID.randomUUID().toString()
        params["ecpm"] = "10"
        // The sign is built from ecpm followed by orderNo, so both values must be set before this
        // line.
        params["sign"] = RewardSign.getValue("${params["ecpm"]}${params["orderNo"]}")
        // The value an earlier award left is not this claim's result
        val last = (mContext as IdiomsGameActivity).mViewModel.newUserLiveData.value
        mContext.mViewModel.getVideoAward(params)
        // Observing hands back any current value to the new observer straight away; the check
        // against last skips that delivery.
        mContext.mViewModel
            .newUserLiveData
            .observe(mContext as LifecycleOwner, object : Observer<NewUserBean> {
                override fun onChanged(bean: NewUserBean) {
                    // This compares references, so a new bean with the same fields still counts as
                    // this claim's result.
                    if (bean === last) return
                    // One claim, one result: the observer goes with the first new value
                    mContext.mViewModel.newUserLiveData.removeObserver(this)
                    // Only the seven rank reward types are handled; any other redPacketType is
                    // ignored, and the observer has already been removed by then.
                    when (bean.redPacketType) {
                        32, 22, 23, 24, 25,26,27 -> {
                            FrontsNotify.showNotification(
                                MApplication.application,
                                bean.coinRMB, bean.progress
                            )
                            // Type 1 makes that dialog's close button finish the activity as well.
                            IdiomsFengluDialog(
                                mContext,
                                1,
                                bean.awardCoin,
                                bean.awardIngots,
                                bean.progress
                            ).show()
                        }
                    }
                }

            })
    }

}
