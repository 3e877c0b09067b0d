/*
 * Asks the player to confirm leaving the quiz, saying how many more levels, num, remain before the
 * next rank, with that number shown in red. Confirm calls the registered listener first and then
 * dismisses, while cancel only dismisses. The listener can be set at any point before the tap, and
 * with no listener confirm just closes the dialog.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytaria.step.quick.R
import com.blankj.utilcode.util.SpanUtils

class IdiomsRewardReminderDialog(context: Context, val num:Int) : BaseDialog(context, R.layout.dialog_idioms_reward_reminder) {

    var listener: OnSelectConfirmListener? = null

    override fun init() {

        SpanUtils.with(findViewById(R.id.tv_title)).apply {
            append("还差")
            append("${num.toString()}关").setForegroundColor(Color.parseColor("#DD5657"))
            append("就能升官啦！")
        }.create()

        findViewById<TextView>(R.id.tv_content).text = "确认退出答题吗？"
        findViewById<ConstraintLayout>(R.id.con_bg).setBackgroundResource(R.mipmap.idioms_reminder_bg)

        // The red packet image in this shared layout is not used by this prompt.
        findViewById<ImageView>(R.id.iv_red_packet).visibility = View.GONE

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.confirm()
            dismiss()
        }
        //关闭弹窗
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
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

    fun setOnSelectConfirmListener(listener: OnSelectConfirmListener?) {
        this.listener = listener
    }

    interface OnSelectConfirmListener {
        fun confirm()
    }

}
