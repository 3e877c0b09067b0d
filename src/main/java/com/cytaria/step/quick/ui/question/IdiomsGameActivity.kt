/*
 * Runs one round of the idiom game. The view model's award info supplies the question list.
 * startQuestion checks the stamina stored under BodyPower, showQuestion lays out two idioms with
 * their shared character blanked, and answer scores each choice. Five correct answers finish the
 * round, add one to Idioms_score and let the player request the type-28 reward. A wrong answer
 * only offers closing the activity. The answering flag and the main-thread handler set the order
 * of these steps, and onDestroy drops any step still pending.
 */
package com.cytaria.step.quick.ui.question

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.IdiomsQuestionAdapter
import com.cytaria.step.quick.bean.IdiomQuestion
import com.cytaria.step.quick.bean.IdiomsQuestionBean
import com.cytaria.step.quick.bean.MessageEvent
import com.cytaria.step.quick.dialog.IdiomsAnswerFiveQuestionDialog
import com.cytaria.step.quick.dialog.IdiomsAnswerFiveResultDialog
import com.cytaria.step.quick.dialog.IdiomsAnswerRewardDialog
import com.cytaria.step.quick.dialog.IdiomsAnswerThreeQuestionDialog
import com.cytaria.step.quick.dialog.IdiomsAnswerWrongDialog
import com.cytaria.step.quick.dialog.IdiomsPowerCoinRewardDialog
import com.cytaria.step.quick.dialog.IdiomsRewardReminderDialog
import com.cytaria.step.quick.dialog.PowerNotEnoughDialog
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.vm.OfficialAwardViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.UUID

/**
 * 成语接龙答题：每轮5题，选出两个成语共用的字。答对3题拆红包，答满5题闯过一关并领奖；答错本轮结束。
 */
class IdiomsGameActivity : BaseVMActivity<OfficialAwardViewModel>() {

    /**
     * The number of correct answers that completes a round; the progress label and the check in
     * answer() both read it.
     */
    private val ROUND = 5
    private val adapter = IdiomsQuestionAdapter()
    private var questionList: List<IdiomQuestion> = listOf()
    /**
     * A wrong answer leads only to finish(), so index and rightCount rise together, and question k
     * shows as k+1/5.
     */
    private var index = 0
    private var rightCount = 0
    /**
     * True only while a question is on screen and unanswered, so answer() ignores taps made during
     * the one-second pause or after a choice.
     */
    private var answering = false
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Button order matches answerList positions 0 to 3, which answer() compares with answerPos.
     */
    private val answerIds = intArrayOf(R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4)

    override fun setLayoutId(): Int {
        return R.layout.activity_idioms_game
    }

    override fun initVM(): OfficialAwardViewModel {
        return getViewModel(OfficialAwardViewModel::class, null, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rcv_idioms).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rcv_idioms).adapter = adapter
        // pos is the button's index in answerIds, which is also the index into answerList.
        answerIds.forEachIndexed { pos, id ->
            findViewById<TextView>(id).setOnClickListener { answer(pos) }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_reward).setOnClickListener {
            // officialAwardInfo may still be null before the first reply, and then the dialog
            // receives null.
            IdiomsAnswerRewardDialog(this, mViewModel.officialAwardInfo?.officialInfo).show()
        }
    }

    override fun initData() {
        showScore()
        // The reply arrives through the awardInfo observer, which starts the first question.
        mViewModel.getOfficialAwardInfo()
    }

    override fun startObserve() {
        mViewModel.awardInfo.observe(this, Observer {
            findViewById<TextView>(R.id.tv_official).text = it.officialName
            findViewById<TextView>(R.id.tv_next_official).text = "下一官职：${it.nextOfficialName ?: ""}"
            // The first reply brings the round's questions; refreshData() later only updates the ranks
            if (questionList.isEmpty() && !it.idiomQuestionList.isNullOrEmpty()) {
                questionList = it.idiomQuestionList!!
                startQuestion()
            }
        })
        mViewModel.newUserLiveData.observe(this, Observer {
            // Only type 28 opens the result dialog, the round reward that finishRound requests;
            // other reward types on the same LiveData are ignored here.
            if (it.redPacketType == 28) {
                IdiomsAnswerFiveResultDialog(this, it.awardCoin, it.awardIngots, it.progress).show()
            }
        })
    }

    /**
     * Answering needs stamina: at 0 or below the player first takes 10 more, as WithdrawCashDialog does.
     */
    private fun startQuestion() {
        // An unset value reads as 100, so a first game never stops here; a stored 0 or less opens
        // the dialog instead.
        if (MmkvUtil.getInt("BodyPower", 100) <= 0) {
            val powerNotEnoughDialog = PowerNotEnoughDialog(this)
            powerNotEnoughDialog.setSureListen(object : PowerNotEnoughDialog.OnClickListen {
                override fun onClickSure() {
                    // Adds 10 to the stored value: 0 becomes 10, and -3 becomes 7.
                    MmkvUtil.setInt("BodyPower", MmkvUtil.getInt("BodyPower", 100) + 10)
                    EventBus.getDefault().post(MessageEvent(event = "getPowerSuccess"))
                    IdiomsPowerCoinRewardDialog(this@IdiomsGameActivity).show()
                    showScore()
                    showQuestion()
                }
            })
            powerNotEnoughDialog.show()
            // Returns without showing a question, so the round waits until the player confirms.
            return
        }
        showQuestion()
    }

    /**
     * Both idioms in one grid of four columns; the shared character is the blank to fill.
     */
    private fun showQuestion() {
        val question = questionList[index]
        val items = mutableListOf<IdiomsQuestionBean>()
        // Each character becomes one cell, and the cell at firstPos is marked as the blank; for
        // example, firstPos 3 marks the fourth character. A null idiom adds no cells.
        question.firstIdiom?.forEachIndexed { i, s -> items.add(IdiomsQuestionBean(s, i == question.firstPos)) }
        question.secondIdiom?.forEachIndexed { i, s -> items.add(IdiomsQuestionBean(s, i == question.secondPos)) }
        adapter.setNewInstance(items)
        adapter.setEmpty()
        answerIds.forEachIndexed { pos, id ->
            findViewById<TextView>(id).text = question.answerList?.getOrNull(pos)
        }
        // After two correct answers, for example, this reads 3/5.
        findViewById<TextView>(R.id.tv_question_num).text = "${rightCount + 1}/$ROUND"
        answering = true
    }

    private fun answer(pos: Int) {
        if (!answering) return
        val question = questionList[index]
        // A blank button returns before answering is cleared, so the question stays open.
        val value = question.answerList?.getOrNull(pos) ?: return
        // Cleared before any scoring, so a second quick tap cannot count twice.
        answering = false
        if (pos == question.answerPos) {
            adapter.setRight(value)
            // Idioms_Integral counts every correct answer across rounds, while Idioms_score counts
            // only completed rounds.
            MmkvUtil.setInt("Idioms_Integral", MmkvUtil.getInt("Idioms_Integral", 0) + 1)
            EventBus.getDefault().post(MessageEvent(event = "getIdiomsSuccess"))
            showScore()
            rightCount++
            if (rightCount == ROUND) {
                finishRound()
                return
            }
            // The third correct answer shows this dialog while the next question loads a second
            // later.
            if (rightCount == 3) IdiomsAnswerThreeQuestionDialog(this).show()
            // The one-second delay keeps the marked answer visible; answering stays false until
            // showQuestion sets it again.
            mHandler.postDelayed({
                index++
                showQuestion()
            }, 1000)
        } else {
            // answering stays false after a wrong choice, so no further tap counts, and see() does
            // nothing, which leaves close() as the only way on.
            adapter.setWrong(value)
            val wrongDialog = IdiomsAnswerWrongDialog(this)
            wrongDialog.setOnSelectButtonListener(object : IdiomsAnswerWrongDialog.OnSelectButtonListener {
                // A wrong answer ends the round
                override fun close() {
                    finish()
                }

                override fun see() {}
            })
            wrongDialog.show()
        }
    }

    /**
     * A full round passes one level ("关"); Idioms_score counts them for the rank-up dialogs.
     */
    private fun finishRound() {
        // The level is counted before the reward dialog shows, so it stays counted even if no
        // reward is requested.
        MmkvUtil.setInt("Idioms_score", MmkvUtil.getInt("Idioms_score", 0) + 1)
        val fiveQuestionDialog = IdiomsAnswerFiveQuestionDialog(this)
        fiveQuestionDialog.setOnSelectButtonListener(object : IdiomsAnswerFiveQuestionDialog.OnSelectButtonListener {
            override fun chai() {
                val map = mutableMapOf<String, Any>()
                // 28 is the type the newUserLiveData observer checks for before it shows the
                // result dialog.
                map["redPacketType"] = 28
                map["videoId"] = ""
                // Each tap of chai makes a new random order number, so repeated requests never
                // share one.
                map["orderNo"] = UUID.randomUUID().toString()
                map["ecpm"] = "10"
                // The signed text is ecpm followed by orderNo, for example "10" then the UUID
                // text; swapping the two changes the signature.
                map["sign"] = RewardSign.getValue(map["ecpm"].toString() + map["orderNo"])
                mViewModel.getVideoAward(map)
            }
        })
        fiveQuestionDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun showScore() {
        // The defaults 0 and 100 match the reads of these keys elsewhere in this class.
        findViewById<TextView>(R.id.tv_score).text = "积分:${MmkvUtil.getInt("Idioms_Integral", 0)}"
        findViewById<TextView>(R.id.tv_power).text = "体力:${MmkvUtil.getInt("BodyPower", 100)}"
    }

    /**
     * Leaving asks first, telling how many levels are left to the next rank.
     */
    override fun onBackPressed() {
        val score = MmkvUtil.getInt("Idioms_score", 0)
        // Takes the first entry in list order whose score is above the levels passed; for example,
        // score 7 with entries 5, 10 and 20 picks 10, so the dialog reports 3.
        val next = mViewModel.officialAwardInfo?.officialInfo?.firstOrNull { it.score > score }
        // This is null when the info has not loaded or every rank is already passed, and then the
        // activity leaves without asking.
        if (next == null) {
            super.onBackPressed()
            return
        }
        val reminderDialog = IdiomsRewardReminderDialog(this, next.score - score)
        reminderDialog.setOnSelectConfirmListener(object : IdiomsRewardReminderDialog.OnSelectConfirmListener {
            override fun confirm() {
                finish()
            }
        })
        reminderDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending next-question post, so showQuestion does not run after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
