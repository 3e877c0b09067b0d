/*
 * Tells the user the hourly round is not open and counts down to the next one. init picks the
 * title from type and works out the next round start. It then runs a one-second CountDownTimer
 * that formats the remaining seconds through secondToTime. Dismissing the dialog cancels the
 * timer.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.cytaria.step.quick.R
import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HourCoinWarnDialog(context: Context, val type: Int) : BaseDialog(context, R.layout.dialog_hour_coin_warn) {
    /**
     * nextDate and nextHour are filled in by init and together give the target time of the
     * countdown.
     */
    var nextDate: String = ""
    var nextHour: Int = 0

    override fun init() {
        setCanceledOnTouchOutside(true)
        // Only types 1 and 2 set a title; any other value keeps the layout's own text.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_dialog_title).text = "本轮尚未开始"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_dialog_title).text = "来晚了，本轮已结束"
            }
        }


        // The current hour, 0 to 23. Hours below 6 or above 21 target 07:00, and other hours
        // target the next whole hour. For example, 14 targets 15:00 and 21 targets 22:00.
        val hNow = TimeUtils.date2String(Date(), "HH").toInt()
        if (hNow < 6 || hNow > 21) {
            nextHour = 7
        } else {
            nextHour = hNow + 1
        }
        // Only hours 22 and 23 move the date to tomorrow. So at 23 the target is tomorrow 07:00,
        // while at 3 it is today 07:00.
        nextDate = if(hNow < 0 || hNow > 21){
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dateFormat.format(calendar.time)
        }else{
            TimeUtils.date2String(Date(), "yyyy-MM-dd")
        }
        // getTimeSpan with unit 1000 gives whole seconds between the target and now. Multiplying
        // by 1000 turns that back into milliseconds, and the timer ticks once per second.
        val timer = object : CountDownTimer(1000 * TimeUtils.getTimeSpan(nextDate+ " " +nextHour + ":00:00", TimeUtils.getNowString(), 1000), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 0) {
                    findViewById<TextView>(R.id.tv_dialog_time).text =
                        secondToTime(millisUntilFinished / 1000)
                }

            }

            override fun onFinish() {
                if (!isShowing) {

                }
            }
        }.start()
        // The countdown ends with the dialog (each warning is a new dialog)
        setOnDismissListener { timer.cancel() }

        findViewById<TextView>(R.id.tv_dialog_i_know).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 becomes "01:02:05". Under
     * an hour the hour part is dropped, so 125 becomes "02:05".
     */
    fun secondToTime(time: Long): String {
        val hour = time / 3600
        val minute = time % 3600 / 60
        val second = time % 3600 % 60
        return if (hour > 0) {
            "${unitFormat(hour)}:${unitFormat(minute)}:${unitFormat(second)}"
        } else {
            "${unitFormat(minute)}:${unitFormat(second)}"
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07". Negative values and values of 10 or more
     * are printed unchanged.
     */
    private fun unitFormat(i: Long): String {
        val retStr: String
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i.toInt())
        } else {
            retStr = "" + i
        }
        return retStr
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

}
