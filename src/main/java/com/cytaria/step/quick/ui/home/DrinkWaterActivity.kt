/*
 * Runs a daily water check-in screen that allows up to eight check-ins a day, each counted as 300
 * ml. The count, the last check-in time and a day stamp are kept through MmkvUtil under the keys
 * "waterValue", "waterTime" and "water". initData resets them on a new day and restores the
 * screen. Each tap increments and stores the count, redraws the progress with setWater and, below
 * eight, starts a 60-second countDownTime during which setCountTime keeps the button disabled. At
 * eight the button is locked for the day, and onDestroy disposes any running countdown.
 */
package com.cytaria.step.quick.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.DateUtils
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_water.*

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class DrinkWaterActivity : BaseActivity() {
    /**
     * Holds the current countdown subscription; countDownTime disposes the previous one before
     * replacing it, and onDestroy disposes it.
     */
    var countdownDisposable: Disposable? = null

    override fun setLayoutId() = R.layout.activity_water

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, ll_water_top)
        StatusBarUtil.darkMode(this, false)
        iv_back.setOnClickListener { finish() }
        RxUtils.doubleClick(ll_water_btn, object : RxUtils.OnEvent {
            @SuppressLint("SetTextI18n")
            override fun onEventClick() {
                // The count is incremented and persisted before the check, so the eighth tap is
                // stored and drawn, then takes the else branch that locks the button instead of
                // starting a cooldown.
                var count = MmkvUtil.getInt("waterValue") + 1
                MmkvUtil.set("waterValue", count)
                setWater(count)
                if (count < 8) {
                    Toast.makeText(this@DrinkWaterActivity, "喝水+300ml~", Toast.LENGTH_SHORT).show()
                    // Stores the tap time so initData can resume the remaining cooldown if the
                    // screen is reopened within 60 seconds.
                    MmkvUtil.set("waterTime", System.currentTimeMillis())
                    countDownTime(60)
                } else {
                    // Disables further taps for the rest of the day; initData applies the same
                    // locked state when the stored count is 8 or more.
                    ll_water_btn.isClickable = false
                    ll_water_btn.setBackgroundResource(R.drawable.zr_bg_ddd_40)
                    iv_add.visibility = View.GONE
                    tv_add_btn.text = "今日喝水已达标"
                }
            }
        })
    }


    @SuppressLint("SetTextI18n")
    override fun initData() {

        // The "water" key holds the time of the last daily reset; on a different day the count and
        // last check-in time are zeroed and the stamp moves to now.
        val waterTime = MmkvUtil.getLong("water")
        if (DateUtils.isDifferentDay(System.currentTimeMillis(), waterTime )) {
            MmkvUtil.set("water", System.currentTimeMillis())
            MmkvUtil.set("waterTime", 0L)
            MmkvUtil.set("waterValue", 0)
        }

        var time = MmkvUtil.getLong("waterTime")
        var sign = MmkvUtil.getInt("waterValue")
        setWater(sign)

        if (sign < 8) {
            // Resumes a cooldown that is still running: for a check-in 25 seconds ago, 60 -
            // 25000/1000 gives a 35-second countdown. A stored time of 0 means there has been no
            // check-in today.
            if (time != 0L && System.currentTimeMillis()- time <=60*1000){
                countDownTime(60-(System.currentTimeMillis()-time)/1000)
            }else{
                ll_water_btn.isClickable = true
                ll_water_btn.setBackgroundResource(R.drawable.zr_selector_btn_get)
                iv_add.visibility = View.VISIBLE
                tv_add_btn.text = "喝水打卡"
            }
        } else {
            ll_water_btn.isClickable = false
            ll_water_btn.setBackgroundResource(R.drawable.zr_bg_ddd_40)
            iv_add.visibility = View.GONE
            tv_add_btn.text = "今日喝水已达标"
        }
    }

    /**
     * Shows the count and its volume (count 3 gives 900) and sets the eight progress icons. The
     * first count icons get zr_lock_jindu, the next one gets zr_lock_qd_last and the rest get
     * zr_lock_gray. At 8 all icons are zr_lock_jindu, and any count outside 1..8, such as 0, marks
     * only the first icon with zr_lock_qd_last.
     */
    @SuppressLint("SetTextI18n")
    private fun setWater(count: Int) {
        tv_sign_num.text = count.toString()
        tv_water_num.text = (300*count).toString()
        tv_current_water.text = (300*count).toString()
        when (count) {
            1 -> {
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
            2 -> {
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
            3 -> {
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
            4 -> {
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
            5 -> {
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
            6 ->{
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
            7 ->{
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_qd_last)
            }
            8 ->{
                iv_lock_one.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_jindu)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_jindu)
            }
            else -> {
                iv_lock_one.setImageResource(R.mipmap.zr_lock_qd_last)
                iv_lock_two.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_three.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_four.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_five.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_six.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_seven.setImageResource(R.mipmap.zr_lock_gray)
                iv_lock_eight.setImageResource(R.mipmap.zr_lock_gray)
            }
        }

    }

    // Ticks once per second down to zero, then re-enables the check-in button
    private fun countDownTime(time: Long) {
        // Disposing first keeps a single countdown running, so a new one does not race an older
        // one over the same views.
        cancelDispose()
        // Emits time + 1 values, 0..time, the first at once and then one per second, so remaining
        // counts from time down to 0; with time 60 that is 61 ticks, then completion. Ticks are
        // observed on the main thread because they update views.
        countdownDisposable = Observable.intervalRange(0, time+1, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<Long> {
                @SuppressLint("SetTextI18n")
                override fun accept(t: Long) {
                    val remaining = time - t
                    // Splits the remaining seconds into hours, minutes and seconds within one day:
                    // 75 gives 0, 1 and 15, each padded to two digits as "00", "01" and "15".
                    val hour = remaining % (24 * 3600) / 3600
                    val minute = remaining % (24 * 3600) % 3600 / 60
                    val second = remaining % (24 * 3600) % 3600 % 60
                    var hourStr = if (hour < 10) "0$hour" else hour.toString() +""
                    var minuteStr = if (minute < 10) "0$minute" else minute.toString() +""
                    var secondStr = if (second < 10) "0$second" else second.toString() +""
                    setCountTime(hourStr, minuteStr, secondStr)
                }
            })
            .doOnComplete(object : Action {
                // Runs after the tick that shows 0 and restores the enabled check-in button.
                override fun run() {
                    ll_water_btn.isClickable = true
                    ll_water_btn.setBackgroundResource(R.drawable.zr_selector_btn_get)
                    iv_add.visibility = View.VISIBLE
                    tv_add_btn.text = "喝水打卡"

                }

            }).subscribe()
    }

    /**
     * Called on every tick, so the button stays disabled and the add icon stays hidden for the
     * whole countdown. The hour is dropped only when hours and minutes are both "00", so 45
     * seconds shows "00:45" while 75 shows "00:01:15".
     */
    private fun setCountTime(hourStr: String, miniteStr: String, secondStr: String) {
        ll_water_btn.isClickable = false
        ll_water_btn.setBackgroundResource(R.drawable.zr_selector_btn_get)
        iv_add.visibility = View.GONE
        if (hourStr == "00" && miniteStr =="00"){
            tv_add_btn.text = "$miniteStr:$secondStr"
        }else{
            tv_add_btn.text = "$hourStr:$miniteStr:$secondStr"
        }

    }

    override fun onDestroy() {
        // Disposing before teardown stops later ticks or completion from updating this activity's
        // views.
        cancelDispose()
        super.onDestroy()
    }

    private fun cancelDispose(){
        // Null-safe: does nothing when no countdown was started or it is already disposed.
        if (countdownDisposable?.isDisposed == false){
            countdownDisposable?.dispose()
        }
    }
}
