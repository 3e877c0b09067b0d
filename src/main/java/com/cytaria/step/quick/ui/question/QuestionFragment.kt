/*
 * Shows the idiom quiz entry screen: the stored score and stamina, a ranking list, and a live
 * countdown to the next local midnight. initView wires the list and buttons and registers for
 * EventBus, initData fills the screen from MmkvUtil and starts the countdown, and startObserve
 * pushes each ranking result into the adapter. A background thread computes the remaining seconds
 * and posts a tick message to mHandler every second; at zero it posts a power message that tops
 * stamina back up. The "BodyPower", "Idioms_Integral" and "power_time" keys are read and written
 * here and by the code that posts the events handled in onEvent.
 */
package com.cytaria.step.quick.ui.question

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.QuestionRankNoTagAdapter
import com.cytaria.step.quick.bean.MessageEvent
import com.cytaria.step.quick.bean.QuestionRank
import com.cytaria.step.quick.dialog.IdiomsAnswerRulesDialog
import com.cytaria.step.quick.dialog.IdiomsLastPrizeListDialog
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.util.DateUtils
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.vm.QuestionViewModel
import com.umeng.analytics.MobclickAgent

import java.util.Random
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.internals.AnkoInternals

import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.chad.library.adapter.base.BaseQuickAdapter

import androidx.lifecycle.Observer

class QuestionFragment : BaseVMFragment<QuestionViewModel>() {
    /**
     * Message codes sent from the countdown thread to mHandler; ticks use REWARD_COUNTDOWN and the
     * final top-up uses BODY_POWER, and handleMessage tells them apart by what.
     */
    private val BODY_POWER = 1
    private var REWARD_COUNTDOWN = 0
    private var rankAdapter: BaseQuickAdapter<QuestionRank, BaseViewHolder>? = null
    private var countdownThread: Thread? = null
    private var idiomsLastPrizeListDialog: IdiomsLastPrizeListDialog? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_question
    }

    override fun initData() {
        requireView().findViewById<View>(R.id.item_mine).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.item_mine_no_tag).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.btn_rules).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_question_reward).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_all_cash).isEnabled = true
        requireView().findViewById<TextView>(R.id.btn_all_cash).setBackgroundResource(R.mipmap.question_all_cash)
        requireView().findViewById<TextView>(R.id.tv_all_cash).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_my_reward).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_countdown).text = "排行榜倒计时"
        requireView().findViewById<ImageView>(R.id.btn_winner_list).setImageResource(R.mipmap.question_winner_list)

        // Offline, no stamina refill, countdown or ranking request happens, and both "mine" rows
        // end up invisible.
        if (isInternetAvailable()) {
            val score = MmkvUtil.getInt("Idioms_Integral", 0)
            requireView().findViewById<TextView>(R.id.tv_my_score).text = score.toString()
            requireView().findViewById<TextView>(R.id.tv_my_score_no_tag).text = score.toString()
            // Daily refill: the first call on a new day stores the current time and raises stamina
            // to 100 if it is lower; stamina already at or above 100 is left unchanged.
            if (DateUtils.isDifferentDay(System.currentTimeMillis(), MmkvUtil.getLong("power_time"))) {
                MmkvUtil.set("power_time", System.currentTimeMillis())
                if (MmkvUtil.getInt("BodyPower", 100) < 100) {
                    MmkvUtil.setInt("BodyPower", 100)
                }
            }
            setPower(MmkvUtil.getInt("BodyPower", 100))
            // nextInt(2501) yields 0..2500, so the amount lies between 5500 and 8000 inclusive.
            val totalCash = (5500 + Random().nextInt(2501)).toString()
            requireView().findViewById<TextView>(R.id.tv_all_cash).text = "${totalCash}元"
            // Prevents a second countdown thread while countdownThread still holds one.
            if (countdownThread == null) {
                // Runs on its own thread because countDownTime sleeps one second per tick; only
                // mHandler touches the views.
                countdownThread = Thread({
                    countDownTime()
                }).apply { start() }
            }
            val params = mutableMapOf<String, Any>()
            params["rankType"] = 0
            mViewModel.getRankList(params)
        } else {
            requireView().findViewById<View>(R.id.item_mine).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.item_mine_no_tag).visibility = View.INVISIBLE
        }
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ll_question_top))
        requireView().findViewById<RecyclerView>(R.id.rcv_pank).layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }
        rankAdapter = QuestionRankNoTagAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_pank).adapter = rankAdapter
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.btn_winner_list), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is built once and reused, and startObserve checks this same instance
                // to hold back list updates while it is showing.
                if (idiomsLastPrizeListDialog == null) {
                    idiomsLastPrizeListDialog = IdiomsLastPrizeListDialog(this@QuestionFragment)
                }
                idiomsLastPrizeListDialog?.show()
            }
        })
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.btn_start), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (isInternetAvailable()) {
                    MobclickAgent.onEvent(requireContext(), "start_game")
                    // With power above zero a start costs 5; at zero or below, 10 is added
                    // instead. Both branches store the new value, refresh the label and open
                    // IdiomsGameActivity.
                    var power = MmkvUtil.getInt("BodyPower", 100)
                    if (power > 0) {
                        power -= 5
                        MmkvUtil.setInt("BodyPower", power)
                        setPower(power)
                        AnkoInternals.internalStartActivity(requireActivity(), IdiomsGameActivity::class.java, arrayOf())
                    } else {
                        power += 10
                        MmkvUtil.setInt("BodyPower", power)
                        setPower(power)
                        AnkoInternals.internalStartActivity(requireActivity(), IdiomsGameActivity::class.java, arrayOf())
                    }
                }
            }
        })
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.btn_rules), object : RxUtils.OnEvent {
            override fun onEventClick() {
                IdiomsAnswerRulesDialog(requireActivity()).show()
            }
        })
        // This button opens the same rules dialog as btn_rules.
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.btn_all_cash), object : RxUtils.OnEvent {
            override fun onEventClick() {
                IdiomsAnswerRulesDialog(requireActivity()).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
        // Stops the countdown loop and drops the ticks it already posted, so neither outlives the
        // fragment. With the reference cleared, a later initData starts a new countdown.
        if (countdownThread != null) {
            countdownThread!!.interrupt()
            countdownThread = null
        }
        mHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        // Delivered on the main thread; both branches reread MmkvUtil, so the sender must store
        // the new value before posting.
        when (messageEvent.event) {
            "getIdiomsSuccess" -> {
                val score = MmkvUtil.getInt("Idioms_Integral", 0)
                requireView().findViewById<TextView>(R.id.tv_my_score).text = score.toString()
                requireView().findViewById<TextView>(R.id.tv_my_score_no_tag).text = score.toString()
            }
            "getPowerSuccess" -> {
                setPower(MmkvUtil.getInt("BodyPower", 100))
            }
        }
    }

    /**
     * Runs on countdownThread and posts one tick per second until local midnight.
     */
    private fun countDownTime() {
        val now = System.currentTimeMillis()
        val millisPerDay = 24 * 60 * 60 * 1000
        // Floors the local time to its day start, then shifts back by the zone's raw offset to get
        // local midnight. Example at UTC+8: now at 10:00 UTC is 18:00 local, which floors to 00:00
        // local, i.e. 16:00 UTC of the day before.
        val rawOffset = TimeZone.getDefault().rawOffset
        val begin = (now + rawOffset) / millisPerDay * millisPerDay - rawOffset
        // Seconds left until the next local midnight. Continuing the example, 16:00 UTC plus 24 h
        // minus 10:00 UTC gives 21600 s.
        val initTime = (begin + millisPerDay - now) / 1000
        var time = initTime
        while (time > 0) {
            // The value is decremented before it is formatted, so the first tick shows one second
            // less than initTime. For example, time 3725 formats as 01:02:05.
            time--
            val hour = time / 60 / 60 % 60
            val min = time / 60 % 60
            val sec = time % 60
            val msg = Message()
            msg.what = REWARD_COUNTDOWN
            val bundle = Bundle()
            bundle.putString("time", String.format("%02d:%02d:%02d", hour, min, sec))
            msg.data = bundle
            mHandler.sendMessage(msg)
            try {
                // The power message goes out on the last pass, when time reaches 0, and the loop
                // then exits.
                if (time <= 0) {
                    mHandler.sendEmptyMessage(BODY_POWER)
                }
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // Interrupted by onDestroy: the countdown ends here.
                return
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setPower(powers: Int) {
        // The label caps at 999; the stored value itself is not clamped.
        if (powers > 999) {
            requireView().findViewById<TextView>(R.id.tv_power).text = "体力:999"
        } else {
            requireView().findViewById<TextView>(R.id.tv_power).text = "体力:$powers"
        }
        // Below 5, the cost of one start, the start button shows its gray image, but clicks are
        // still handled in initView.
        if (powers < 5) {
            requireView().findViewById<ImageView>(R.id.btn_start).setImageResource(R.mipmap.question_start_gray)
        } else {
            requireView().findViewById<ImageView>(R.id.btn_start).setImageResource(R.mipmap.question_start)
        }
    }

    /**
     * Bound to the main looper, so messages posted from countdownThread are handled on the UI
     * thread, where views may be changed.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // The power message ends the countdown and clears countdownThread, so a later initData starts
            // the next one. Ticks leave it set, so no second thread starts while this one runs.
            if (msg.what == BODY_POWER) countdownThread = null
            if (msg.what == REWARD_COUNTDOWN) {
                // A tick that arrives while the fragment has no view is dropped.
                if (view?.findViewById<TextView>(R.id.tv_countdown_v) == null) return
                requireView().findViewById<TextView>(R.id.tv_countdown_v).text = msg.data.getString("time")
            } else if (msg.what == BODY_POWER) {
                // As with the daily refill, only stamina below 100 is raised, to exactly 100.
                if (MmkvUtil.getInt("BodyPower", 100) < 100) {
                    MmkvUtil.setInt("BodyPower", 100)
                }
                // The top-up is stored even when the view is gone; a new view reads it in initData.
                if (view != null) setPower(MmkvUtil.getInt("BodyPower", 100))
            }
        }
    }

    override fun startObserve() {
        // Observes with the fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        mViewModel.rankList.observe(this, Observer {
            // A null or empty result leaves the list as it was.
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            // While the prize list dialog is open, new rankings are ignored, not queued, and the
            // next non-empty result replaces the list.
            if (idiomsLastPrizeListDialog != null && idiomsLastPrizeListDialog!!.isShowing) return@Observer
            rankAdapter?.setNewInstance(it as MutableList<QuestionRank>)
        })
    }

    override fun initVM(): QuestionViewModel {
        // Resolves the view model through Koin with no qualifier and no parameters.
        return getViewModel(QuestionViewModel::class, null, null)
    }
}
