/*
 * Shows one fill-in-the-blank idiom question and reports whether it was answered correctly.
 * initView decodes an IdiomsInfoBean from the JSON string extra "value", shows the idiom with one
 * character replaced by an underscore, fills the two answer choices and keeps the removed
 * character in answer. initData wires both choices so that only the first tap is judged, and
 * playMusic then plays a success or error sound and restyles the tapped choice. When that sound
 * finishes, or when the back button or back key is pressed, backFinish returns result code 400
 * with the flags statu and isClickAnswer and closes the screen.
 */
package com.cytaria.step.quick.ui.idioms

import android.animation.ObjectAnimator
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.IdiomsInfoBean
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil

class IdiomsDetailActivity : BaseActivity() {
    /**
     * Set only by the first judged tap; if the user leaves without answering, it stays false and
     * the caller receives statu as false.
     */
    var isRight: Boolean = false
    var idiomsInfoBean: IdiomsInfoBean? = null
    var answer: String? = null
    var isClickAnswer: Boolean = false//是否点击答案

    override fun setLayoutId(): Int {
        return R.layout.activity_idioms_detail
    }

    override fun initView(bundle: Bundle?) {
        StatusBarUtil.setMargin(this, findViewById<RelativeLayout>(R.id.fl_detail_top))
        val idiomsInfoStr = intent.getStringExtra("value")
        val itemsType = object : TypeToken<IdiomsInfoBean?>() {}.type
        idiomsInfoBean = Gson().fromJson(idiomsInfoStr, itemsType)
        val titleDesc = StringBuilder("")
        idiomsInfoBean?.let { bean ->
            val idiomSize = bean.idiom!!.size
            for (i in 0 until idiomSize) {
                if (i == bean.position - 1) {
                    titleDesc.append("_")
                } else {
                    titleDesc.append(bean.idiom!![i])
                }
            }
            findViewById<TextView>(R.id.tv_idioms_title).text = titleDesc.toString()
            // Exactly two choices are shown, so answerLst must hold at least two entries.
            findViewById<TextView>(R.id.tv_answer_1).text = bean.answerLst!![0]
            findViewById<TextView>(R.id.tv_answer_2).text = bean.answerLst!![1]
            bean.idiom?.let { idioms ->
                answer = idioms[bean.position - 1]
            }
        }
    }

    override fun initData() {
        val img_back = findViewById<ImageView>(R.id.iv_idioms_detail_back)
        RxUtils.doubleClick(img_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                backFinish()
            }
        })
        val cl_answer_1 = findViewById<ConstraintLayout>(R.id.cl_answer_1)
        val tv_answer_1 = findViewById<TextView>(R.id.tv_answer_1)
        val iv_answer_1 = findViewById<ImageView>(R.id.iv_answer_1)
        RxUtils.doubleClick(tv_answer_1, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The flag is shared by both choice handlers, so once either choice has been
                // judged, any later tap on either one is ignored.
                if (isClickAnswer) return
                isClickAnswer = true
                // The trimmed text of the tapped choice is compared with the hidden character; if
                // answer is still null, the comparison is false and the tap counts as wrong.
                isRight = answer == (findViewById<TextView>(R.id.tv_answer_1)).text.toString().trim()
                playMusic(isRight, tv_answer_1, iv_answer_1, cl_answer_1)
            }
        })
        val cl_answer_2 = findViewById<ConstraintLayout>(R.id.cl_answer_2)
        val tv_answer_2 = findViewById<TextView>(R.id.tv_answer_2)
        val iv_answer_2 = findViewById<ImageView>(R.id.iv_answer_2)
        RxUtils.doubleClick(tv_answer_2, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (isClickAnswer) return
                isClickAnswer = true
                isRight = answer == (findViewById<TextView>(R.id.tv_answer_2)).text.toString().trim()
                playMusic(isRight, tv_answer_2, iv_answer_2, cl_answer_2)
            }
        })
    }

    /**
     * 根据答题结果播放音效并更新选项样式
     */
    fun playMusic(isRight: Boolean, v: TextView, iv: ImageView, cl_answer: ConstraintLayout) {
        if (isRight) {
            val mp = MediaPlayer.create(this, R.raw.success_tips)
            // The listener releases the player and then closes the screen, so the result is sent
            // only after the sound has finished playing.
            mp.setOnCompletionListener(completionListener)
            mp.start()
            v.setBackgroundResource(R.mipmap.bg_item_right)
            iv.setImageResource(R.mipmap.ic_item_succ)

        } else {
            Toast.makeText(this, "很遗憾，没有答对", Toast.LENGTH_SHORT).show()
            val mp = MediaPlayer.create(this, R.raw.error_tips)
            mp.setOnCompletionListener(completionListener)
            mp.start()
            v.setBackgroundResource(R.mipmap.bg_item_error)
            iv.setImageResource(R.mipmap.ic_item_error)
            // A wrong choice wobbles by rotating from 0 to 5 and back to 0 degrees; repeatCount 1
            // plays that swing twice.
            val animator = ObjectAnimator.ofFloat(cl_answer, "rotation", 0f, 5f, 0f)
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = 1
            animator.start()
        }
        v.setTextColor(resources.getColor(R.color.white))
    }

    val completionListener = MediaPlayer.OnCompletionListener { mp ->
        mp.release()
        backFinish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back sends the same result as the back button instead of the default handling; every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //屏蔽返回键
            backFinish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun backFinish() {
        val intent = Intent()
        intent.putExtra("statu", isRight)
        intent.putExtra("isClickAnswer", isClickAnswer)
        // 400 is a custom result code rather than RESULT_OK, so the caller has to check for 400
        // before reading statu and isClickAnswer.
        setResult(400, intent)
        finish()
    }
}
