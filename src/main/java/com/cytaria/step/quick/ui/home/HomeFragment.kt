/*
 * Runs the home screen of a reward app. It shows a step figure drawn at random and kept in MMKV,
 * four coin bubbles on 60-second cooldowns, a floating red packet with its own wait, and the coin,
 * ingot and cash balances. initView, onResume and onHiddenChanged ask HomeViewModel for the
 * account and the red-packet detail, and startObserve routes each answer: the account goes to the
 * balance labels and withdraw progress, the detail to updateTime and then updateHome, and the
 * barrage list to the flipper. Bubble ids 3 to 6 sit in itemList while claimable; a finished
 * cooldown adds an id and BubbleClaimedListener removes it. Dialogs call back through
 * commonLisenter or onDismissListener, which request both datasets again.
 */
package com.cytaria.step.quick.ui.home

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Application
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.app.data.holder.AppDataHolder
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.BarrageBean
import com.cytaria.step.quick.bean.RedDetailBean
import com.cytaria.step.quick.bean.UserBean
import com.cytaria.step.quick.dialog.GetCoinDialog
import com.cytaria.step.quick.dialog.NewUserRewardDialog
import com.cytaria.step.quick.dialog.RuleDialog
import com.cytaria.step.quick.dialog.SignRewardDialog
import com.cytaria.step.quick.dialog.WdRedPacketDialog
import com.cytaria.step.quick.dialog.WithdrawCashDialog
import com.cytaria.step.quick.dialog.WithdrawReminderDialog
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.withdraw.CoinsIngotsWithdrawActivity
import com.cytaria.step.quick.util.DateUtils
import com.cytaria.step.quick.util.MmkvUtil
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.view.RedPacketBubble
import com.cytaria.step.quick.view.RedPacketFloatView
import com.cytaria.step.quick.view.TextCountDownView
import com.cytaria.step.quick.vm.HomeViewModel
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

/**
 * Every view lookup goes through requireView(), so each method here, including the Rx, animator
 * and LiveData callbacks, must run while the fragment still has its view.
 */
class HomeFragment : BaseVMFragment<HomeViewModel>() {

    /**
     * Set only in initView's same-day branches; the new-day branch writes MMKV and the label but
     * leaves this field as it was.
     */
    var step = 0
    /**
     * Latest detail from redDetailLiveData; getCoin dereferences it with !!, so a tap on
     * btn_get_coins before the first detail arrives throws.
     */
    var redDetailBean: RedDetailBean? = null
    /**
     * Latest user from userLiveData; stays null until the first answer, and btn_wd then does
     * nothing beyond logging its event.
     */
    var account: UserBean? = null

    /**
     * Claimable bubble ids, each held once however often a refresh or a countdown adds it.
     */
    val itemList = mutableSetOf<Int>()

    /**
     * Built in initView and handed to every GetCoinDialog, so a dialog made before initView would
     * receive null.
     */
    var bubbleClaimedListener: BubbleClaimedListener? = null

    /**
     * Reassigned in initView: first an empty map for the red-detail request, then a fresh map with
     * the barrage parameters.
     */
    var map: MutableMap<String, Any>? = null

    /**
     * The single float-packet countdown; countDownTime disposes the old one before starting
     * another, so two tickers never write the same label.
     */
    private var countdownDisposable: Disposable? = null

    /**
     * Online shows the moving icon, the float packet and progress_view; offline hides all three.
     */
    private fun checkNetWork() {
        val networkIsOnline = isInternetAvailable()
        if (networkIsOnline) {
            requireView().findViewById<ImageView>(R.id.moveView).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.float_red_packet_view).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.progress_view).visibility = View.VISIBLE
            // On resume this runs before the fresh detail is observed, so the packet shows first
            // and updateTime hides it again if the wait is not over.
            requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view).showAgain()
        } else {
            requireView().findViewById<ImageView>(R.id.moveView).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.float_red_packet_view).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.progress_view).visibility = View.GONE
        }
    }

    /**
     * Each stepAwardN is compared as the epoch second of that bubble's last claim. Bubbles 1 to 4
     * map to ids 3 to 6. Example: stepAward1 45 s ago starts a 15-second countdown and removes id
     * 3; 61 s ago it shows the claim text and adds id 3.
     */
    private fun updateHome(detail: RedDetailBean) {
        // firstAward == 0 opens the new-user reward dialog, once while it is showing (the first
        // visit delivers the details twice: the home request and onResume's refresh).
        if (detail.firstAward == 0 && newUserRewardDialog?.isShowing != true) {
            newUserRewardDialog = NewUserRewardDialog(requireActivity(), commonLisenter)
            newUserRewardDialog?.show()
        }
        // One SignRewardDialog instance is kept and shown on every update that still has
        // checkInAward 0, but not while the new-user dialog is up.
        if (detail.checkInAward == 0) {
            if (newUserRewardDialog?.isShowing != true) {
                if (signRewardDialog == null) {
                    signRewardDialog = SignRewardDialog(requireActivity(), commonLisenter)
                }
                signRewardDialog?.show()
            }
        }
        // The boundary goes to the countdown branch: exactly 60 s elapsed starts startCountDown(0)
        // rather than marking the bubble ready.
        if ((System.currentTimeMillis() / 1000 - detail.stepAward1) > 60) {
            requireView().findViewById<RedPacketBubble>(R.id.bubble_1).textView.text =
                resources.getString(R.string.hf_get_coins)
            itemList.add(3)
        } else {
            requireView().findViewById<RedPacketBubble>(R.id.bubble_1).textView
                .startCountDown(60 - (System.currentTimeMillis() / 1000 - detail.stepAward1))
            itemList.remove(3)
        }

        if ((System.currentTimeMillis() / 1000 - detail.stepAward2) > 60) {
            requireView().findViewById<RedPacketBubble>(R.id.bubble_2).textView.text =
                resources.getString(R.string.hf_get_coins)
            itemList.add(4)
        } else {
            requireView().findViewById<RedPacketBubble>(R.id.bubble_2)
                .textView.startCountDown(60 - (System.currentTimeMillis() / 1000 - detail.stepAward2))
            itemList.remove(4)
        }
        if ((System.currentTimeMillis() / 1000 - detail.stepAward3) > 60) {
            itemList.add(5)
            requireView().findViewById<RedPacketBubble>(R.id.bubble_3).textView.text =
                resources.getString(R.string.hf_get_coins)
        } else {
            requireView().findViewById<RedPacketBubble>(R.id.bubble_3).textView
                .startCountDown(60 - (System.currentTimeMillis() / 1000 - detail.stepAward3))
            itemList.remove(5)
        }
        if ((System.currentTimeMillis() / 1000 - detail.stepAward4) > 60) {
            itemList.add(6)
            requireView().findViewById<RedPacketBubble>(R.id.bubble_4).textView.text =
                resources.getString(R.string.hf_get_coins)
        } else {
            itemList.remove(6)
            requireView().findViewById<RedPacketBubble>(R.id.bubble_4).textView
                .startCountDown(60 - (System.currentTimeMillis() / 1000 - detail.stepAward4))
        }
    }

    /**
     * Set by updateTime from times; it is kept in a field, but this class only reads it inside
     * updateTime.
     */
    var waitMinutes = 0L

    @SuppressLint("SetTextI18n")
    fun countDownTime(time: Long) {
        countdownDisposable?.dispose()
        // 从返回的时间开始倒计时
        countdownDisposable = Observable.intervalRange(0, time + 1, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())                     // 在主线程处理 UI
            .doOnNext(object : Consumer<Long> {
                override fun accept(it: Long) {
                    // Hiding the packet on every tick undoes a showAgain from checkNetWork within
                    // a second while the wait is still running.
                    requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view).hide()
                    requireView().findViewById<ConstraintLayout>(R.id.cl_home_red).visibility =
                        View.VISIBLE

                    // 计算剩余秒数：time - it
                    val remainingTime = time - it

                    val day = remainingTime / (24 * 3600)
                    val hour = (remainingTime - day * 24 * 3600) / 3600
                    val minute = (remainingTime - day * 24 * 3600) / 60
                    // Example: remaining 75 gives second 15 and minute 1, shown as "01:15"; 180
                    // gives "03:00".
                    val second = (remainingTime - day * 24 * 3600 - hour * 3600) % 60

                    val hourStr = if (hour < 10) "0$hour" else "$hour"
                    val minuteStr = if (minute < 10) "0$minute" else "$minute"
                    val secondStr = if (second < 10) "0$second" else "$second"

                    // 更新 UI，显示剩余时间（例如 "05:19"）
                    println("== $minuteStr : $secondStr")
                    requireView().findViewById<TextView>(R.id.tv_m_time).text =
                        "${minuteStr}:${secondStr}"
                }
            })
            .doOnComplete(object : Action {
                // Runs only on natural completion; dispose() from countDownTime or onDestroyView
                // skips it, so a replaced countdown does not flash the packet.
                override fun run() {
                    // 倒计时结束后显示红包浮动视图
                    requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view).showAgain()
                    requireView().findViewById<ConstraintLayout>(R.id.cl_home_red).visibility =
                        View.GONE
                }
            })
            .subscribe()
    }

    /**
     * Does nothing when no bubble is ready or when stepAwardCount has reached stepAwardMaxCount.
     * Example: itemList {4, 6} opens the dialog for 4 or for 6 at random.
     */
    fun getCoin() {
        if (itemList.size > 0) {
            if (redDetailBean!!.stepAwardCount < redDetailBean!!.stepAwardMaxCount) {
                // take(1) on a shuffled copy picks one ready id at random.
                itemList.shuffled().take(1).forEach {
                    getCoinDialog = GetCoinDialog(requireActivity(), it, bubbleClaimedListener, commonLisenter)
                    getCoinDialog?.show()
                }
            }
        }
    }

    /**
     * With a single entry, updateTime resolves every award count to 5 minutes, including counts
     * past the end through getOrElse.
     */
    val times: List<Long> = listOf(5L)

    /**
     * Every click handler is registered through RxUtils.doubleClick; the bubble and button
     * handlers read itemList, which initView and updateHome fill.
     */
    override fun initData() {
        RxUtils.doubleClick(requireView().findViewById(R.id.tv_makemoney_rule), object:RxUtils.OnEvent{
            override fun onEventClick() {
                ruleDialog = RuleDialog(requireActivity())
                ruleDialog?.show()
            }
        })

        // Bubble 1 goes through FirstBubbleClickListener (its own ready state, the step-count
        // permission, the daily cap). The others open their dialog only once their cooldown has
        // put their id into itemList.
        RxUtils.doubleClick(requireView().findViewById(R.id.bubble_1), FirstBubbleClickListener(this))
        RxUtils.doubleClick(requireView().findViewById(R.id.bubble_2), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (itemList.contains(4)) {
                    getCoinDialog = GetCoinDialog(requireActivity(), 4, bubbleClaimedListener, commonLisenter)
                    getCoinDialog?.show()
                }
            }
        })
        RxUtils.doubleClick(requireView().findViewById(R.id.bubble_3), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (itemList.contains(5)) {
                    getCoinDialog = GetCoinDialog(requireActivity(), 5, bubbleClaimedListener, commonLisenter)
                    getCoinDialog?.show()
                }
            }
        })
        RxUtils.doubleClick(requireView().findViewById(R.id.bubble_4), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (itemList.contains(6)) {
                    getCoinDialog = GetCoinDialog(requireActivity(), 6, bubbleClaimedListener, commonLisenter)
                    getCoinDialog?.show()
                }
            }
        })

        // Claims a random ready bubble through getCoin, under the same cap as bubble 1's listener.
        RxUtils.doubleClick(requireView().findViewById(R.id.btn_get_coins), object : RxUtils.OnEvent {
            override fun onEventClick() {
                getCoin()
            }
        })

        // An offline tap returns before the analytics event, so it logs nothing; this and the next
        // button open the same activity and differ only in the event name.
        RxUtils.doubleClick(requireView().findViewById(R.id.iv_gold_withdrawal), object:RxUtils.OnEvent{
            override fun onEventClick() {
                if (!isInternetAvailable()) return
                MobclickAgent.onEvent(requireContext(), "jb_tx")
                AnkoInternals.internalStartActivity(
                    requireActivity(), CoinsIngotsWithdrawActivity::class.java, arrayOf()
                )
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.iv_goldcoin_withdrawal), object:RxUtils.OnEvent{
            override fun onEventClick() {
                if (!isInternetAvailable()) return
                MobclickAgent.onEvent(requireContext(), "yb_tx")
                AnkoInternals.internalStartActivity(
                    requireActivity(), CoinsIngotsWithdrawActivity::class.java, arrayOf()
                )
            }
        })

        // Cash withdrawal opens a dialog instead of the activity and shares its event name with
        // btn_wd.
        RxUtils.doubleClick(requireView().findViewById(R.id.iv_redpacket_withdrawal), object:RxUtils.OnEvent{
            override fun onEventClick() {
                if (!isInternetAvailable()) return
                MobclickAgent.onEvent(requireContext(), "cash_tx")
                WithdrawCashDialog(requireActivity()).show()
            }
        })

        // Opens the withdraw activity only once the account is loaded and progress is at least
        // 100; otherwise only the event is logged.
        RxUtils.doubleClick(requireView().findViewById(R.id.btn_wd), object:RxUtils.OnEvent{
            override fun onEventClick() {
                if (!isInternetAvailable()) return
                MobclickAgent.onEvent(requireContext(), "cash_tx")
                val user = account
                if (user != null && user.progress >= 100) {
                    AnkoInternals.internalStartActivity(
                        requireActivity(), CoinsIngotsWithdrawActivity::class.java, arrayOf()
                    )
                }

            }
        })

        // commonLisenter.nextStep makes this animation visible and plays it; the listener plays
        // the coin sound at start and hides the view again at the end.
        requireView().findViewById<LottieAnimationView>(R.id.lav_cy).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                SoundUtils.playSound("coin")
            }

            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<LottieAnimationView>(R.id.lav_cy).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

        })

        // Closing this dialog fires onDismissListener, which requests the account and red detail
        // again.
        requireView().findViewById<ImageView>(R.id.moveView).setOnClickListener {
            WdRedPacketDialog(
                requireActivity(),
                8,
                onDismissListener,
                null
            ).show()
        }

        // Stores the dismiss time in milliseconds and adds one to "current" (unset reads as 1, so
        // the first dismissal writes 2). The next observed detail overwrites "current" with
        // allAwardCount.
        requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view)
            .setOnDismissLisenter(object : OnDismissLisenter {
                override fun ondismiss() {
                    MmkvUtil.set("float_dismiss_time", System.currentTimeMillis())
                    val current = MmkvUtil.getInt("current", 1)
                    MmkvUtil.set("current", current+ 1)
                    requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view)
                        .hide()
                }
            })
    }

    /**
     * Builds the step figure from MMKV. On a new day, judged by DateUtils against the saved
     * "time", it draws from 2000..2500, both ends included. On the same day it adds 50..100 to the
     * stored value: stored 2300 becomes 2350 to 2400.
     */
    override fun initView() {
        // Emptying the set makes a recreated view rebuild readiness only from fresh detail and
        // cooldown ends.
        itemList.clear()
        val currentTime = System.currentTimeMillis()
        val saveTime = MmkvUtil.getLong("time")
        val isDifferent = DateUtils.isDifferentDay(currentTime, saveTime)
        if (isDifferent) {
            MmkvUtil.set("time", System.currentTimeMillis())
            val nextInt = (2000..2500).random()
            requireView().findViewById<TextView>(R.id.tv_step_count).text = nextInt.toString()
            MmkvUtil.set("step", nextInt)
        } else {
            if (ObjectUtils.isNotEmpty(MmkvUtil.getInt("step"))) {
                val nextInt = (50..100).random() + MmkvUtil.getInt("step")
                step = nextInt
                requireView().findViewById<TextView>(R.id.tv_step_count).text = nextInt.toString()
                MmkvUtil.set("step", nextInt)
            } else {
                val nextInt = (2000..2500).random()
                step = nextInt
                requireView().findViewById<TextView>(R.id.tv_step_count).text = nextInt.toString()
                MmkvUtil.set("step", nextInt)
            }
        }

        StatusBarUtil.setMargin(requireActivity(), requireView().findViewById(R.id.home_head))

        // The listener must exist before any bubble dialog is built, because the dialogs receive it.
        bubbleClaimedListener = BubbleClaimedListener()

        // Each countdown's end puts its bubble's id back; because itemList is a set, the id is
        // held once even if updateHome added it as well.
        requireView().findViewById<RedPacketBubble>(R.id.bubble_1).textView
            .setCountDownListener(object : TextCountDownView.CountDownListener {
                override fun onFinish() {
                    itemList.add(3)
                }
            })

        requireView().findViewById<RedPacketBubble>(R.id.bubble_2).textView
            .setCountDownListener(object : TextCountDownView.CountDownListener {
                override fun onFinish() {
                    itemList.add(4)
                }
            })

        requireView().findViewById<RedPacketBubble>(R.id.bubble_3).textView
            .setCountDownListener(object : TextCountDownView.CountDownListener {
                override fun onFinish() {
                    itemList.add(5)
                }
            })

        requireView().findViewById<RedPacketBubble>(R.id.bubble_4).textView
            .setCountDownListener(object : TextCountDownView.CountDownListener {
                override fun onFinish() {
                    itemList.add(6)
                }
            })

        // The empty map goes to getRedDetail; the barrage map below is a new object, so its
        // entries never reach that earlier request.
        map = mutableMapOf()
        mViewModel.getAccount()
        mViewModel.getRedDetail(map!!)

        map = mutableMapOf()
        map!!["barrageType"] = 1
        map!!["count"] = 5
        mViewModel.getBarrageList(map!!)
    }

    /**
     * Showing or hiding a fragment through a transaction calls this rather than onResume, so the
     * refresh done in onResume is repeated here when the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            checkNetWork()
            mViewModel.getAccount()
            mViewModel.getRedDetail(mutableMapOf())
        }
    }

    /**
     * Refreshes on every return to the screen so balances and cooldowns reflect claims made in
     * other screens or dialogs.
     */
    override fun onResume() {
        super.onResume()
        checkNetWork()
        mViewModel.getAccount()
        mViewModel.getRedDetail(mutableMapOf())
    }

    /**
     * Disposing in onDestroyView also skips doOnComplete, so no callback reaches a view that is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown writes to this view, so it ends with it; the next view's red-detail
        // request starts it again.
        countdownDisposable?.dispose()
    }

    /**
     * Inflates one row per BarrageBean and appends it to vf_history, adding to the rows already
     * there. A null nick leaves tv_desc with its layout text, but the avatar and time are still
     * set.
     */
    fun startFlipp(history: List<BarrageBean>) {

        for (index in history.indices) {
            val barrageRow = LayoutInflater.from(activity).inflate(R.layout.layout_barrage, null)
            val nick = history[index].nick
            if (nick != null) {
                barrageRow.findViewById<TextView>(R.id.tv_desc).text =
                    StringBuilder(nick).append(" ")
                        .append(history[index].barrageValue).toString()
            }

            // Glide.with(this) ties the image load to the fragment's lifecycle.
            Glide.with(this).load(history[index].pic)
                .into(barrageRow.findViewById<ImageView>(R.id.iv_wx_head))
            barrageRow.findViewById<TextView>(R.id.tv_success_time).text =
                history[index].barrageTime
            requireView().findViewById<ViewFlipper>(R.id.vf_history).addView(barrageRow)
        }

        requireView().findViewById<ViewFlipper>(R.id.vf_history).startFlipping()
    }

    /**
     * Observers use the fragment as lifecycle owner, so they stay registered until the fragment
     * itself is destroyed.
     */
    override fun startObserve() {
        mViewModel.userLiveData.observe(this, Observer {
            AppDataHolder.getInstance().userBean = it
            account = it
            // Four or five characters get 15sp and six get 13sp; any other length keeps the
            // current size. A null coin throws here.
            when (it.coin!!.length) {
                4, 5 -> requireView().findViewById<TextView>(R.id.tv_home_coin).textSize = 15f
                6 -> requireView().findViewById<TextView>(R.id.tv_home_coin).textSize = 13f
            }
            when (it.ingot!!.length) {
                4, 5 -> requireView().findViewById<TextView>(R.id.tv_home_yb).textSize = 15f
                6 -> requireView().findViewById<TextView>(R.id.tv_home_yb).textSize = 13f
            }
            // Animates from the number now in the label, so the label must hold plain integer
            // text; any other text makes parseInt throw. Example: "120" to coin "150" counts up
            // over 500 ms.
            textAnima(
                requireView().findViewById(R.id.tv_home_coin),
                Integer.parseInt(requireView().findViewById<TextView>(R.id.tv_home_coin).text.toString()),
                it.coin!!.toInt()
            )

            requireView().findViewById<TextView>(R.id.tv_home_coin_1).text =
                "=" + it.coinRMB + "元"
            textAnima(
                requireView().findViewById(R.id.tv_home_yb),
                Integer.parseInt(requireView().findViewById<TextView>(R.id.tv_home_yb).text.toString()),
                it.ingot!!.toInt()
            )

            requireView().findViewById<TextView>(R.id.tv_home_yb_1).text =
                "=" + it.ingotRMB + "元"
            // setScale(1, RoundingMode.DOWN) truncates toward zero: 12.37 shows "12.3" and 0.99
            // shows "0.9".
            requireView().findViewById<TextView>(R.id.tv_home_redpacket).text =
                it.cash?.toBigDecimal()?.setScale(1, RoundingMode.DOWN).toString()

            requireView().findViewById<ProgressBar>(R.id.probar).progress = it.progress

            // Progress 1..100 is shown as is. Above 100 the label shows 100% and a withdraw
            // reminder opens unless one is showing. At 0 or below the label is left unchanged.
            if (1 <= it.progress && 100 >= it.progress) {
                requireView().findViewById<TextView>(R.id.tv_progress).text =
                    StringBuilder("提现进度： ").append(it.progress)
                        .append("%").toString()
            } else {
                if (it.progress > 100) {
                    requireView().findViewById<TextView>(R.id.tv_progress).text =
                        StringBuilder("提现进度： ").append(100)
                            .append("%").toString()

                    // A new reminder is built only when none is showing, so every account update
                    // above 100 opens it again once the last one was dismissed.
                    if (withdrawReminderDialog?.isShowing != true) {
                        withdrawReminderDialog = WithdrawReminderDialog(requireActivity())
                        withdrawReminderDialog?.show()
                    }
                }
            }
            // Posts the notification on every account update, with the latest coin value and
            // progress.
            FrontsNotify.showNotification(
                MApplication.application,
                it.coinRMB,
                it.progress
            )
        })

        // Writes the totals to MMKV first, then runs updateTime before updateHome, so the float
        // packet state is settled before the bubbles and dialogs.
        mViewModel.redDetailLiveData.observe(this, Observer {
            redDetailBean = it
            MmkvUtil.set("total", it.allAwardMaxCount)
            MmkvUtil.set("current", it.allAwardCount)
            updateTime(it)
            updateHome(it)
        })

        // Each barrage answer appends rows; nothing here clears rows from earlier answers.
        mViewModel.barrageLiveData.observe(this, Observer {
            startFlipp(it)
        })
    }

    /**
     * Picks the wait in minutes from times: entry 0 for the first award, otherwise entry
     * allAwardCount - 1, or the last entry past the end. allAward is the epoch second of the last claim. After waitMinutes * 60
     * seconds the float packet shows. Before that the rest is counted down: waitMinutes 5, claimed 120
     * s ago, gives countDownTime(180).
     */
    fun updateTime(detail: RedDetailBean) {
        waitMinutes = if (detail.allAwardCount == 0) times[0] else times.getOrElse(detail.allAwardCount - 1) { times.last() }

        val currentSecond = System.currentTimeMillis() / 1000

        val elapsed = currentSecond - detail.allAward
        val waitSeconds = waitMinutes * 60

        // Elapsed equal to waitSeconds takes the else branch and calls countDownTime(0): one
        // "00:00" tick, then completion shows the packet.
        if (elapsed > waitSeconds) {
            requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view).showAgain()
            requireView().findViewById<ConstraintLayout>(R.id.cl_home_red).visibility =
                View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_home_red).visibility =
                View.VISIBLE
            requireView().findViewById<RedPacketFloatView>(R.id.float_red_packet_view).hide()

            val time = System.currentTimeMillis() / 1000 - detail.allAward
            countDownTime(waitMinutes * 60 - time)
        }
    }

    /**
     * Each call starts its own 500 ms animator. Nothing cancels an earlier one, so two quick
     * updates can write to the same label at the same time.
     */
    fun textAnima(view: TextView, start: Int, end: Int) {
        val valueAnimator = ValueAnimator.ofInt(start, end)
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener { view.text = it.animatedValue.toString() }
        valueAnimator.start()
    }

    /**
     * The ViewModel is resolved through Koin's getViewModel.
     */
    override fun initVM(): HomeViewModel =
        getViewModel(HomeViewModel::class)

    override fun setLayoutResId(): Int = R.layout.fragment_home


    /**
     * Passed to the new-user, sign and coin dialogs: reFresh requests both datasets again, and
     * nextStep plays the coin animation set up in initData.
     */
    val commonLisenter: CommonLisenter = object : CommonLisenter {
        override fun reFresh() {
            mViewModel.getAccount()
            mViewModel.getRedDetail(mutableMapOf())
        }

        override fun nextStep() {
            val coinAnimation = requireView().findViewById<LottieAnimationView>(R.id.lav_cy)
            coinAnimation.visibility = View.VISIBLE
            coinAnimation.playAnimation()
        }
    }

    /**
     * The new-user and withdraw reminder fields are kept so isShowing can be checked across
     * updates; the rule and coin fields hold only the latest dialog.
     */
    var newUserRewardDialog: NewUserRewardDialog? = null
    var signRewardDialog: SignRewardDialog? = null
    var ruleDialog: RuleDialog? = null
    var getCoinDialog: GetCoinDialog? = null
    var withdrawReminderDialog: WithdrawReminderDialog? = null

    interface CommonLisenter {
        fun reFresh()
        fun nextStep()
    }

    /**
     * Implemented in initData for the float packet's dismissal.
     */
    interface OnDismissLisenter {
        fun ondismiss()
    }

    /**
     * Used by WdRedPacketDialog, so closing it refreshes the account and red detail like
     * commonLisenter.reFresh.
     */
    val onDismissListener = DialogInterface.OnDismissListener {
        mViewModel.getAccount()
        mViewModel.getRedDetail(mutableMapOf())
    }

    /**
     * position is the bubble id from 3 to 6. A claim restarts that bubble's 60-second cooldown and
     * removes its id; the cooldown's onFinish adds it back. Other values are only removed from
     * itemList, which holds no such id.
     */
    inner class BubbleClaimedListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, position: Int) {
            when (position) {
                3 -> requireView().findViewById<RedPacketBubble>(R.id.bubble_1).textView
                    .startCountDown(60)
                4 -> requireView().findViewById<RedPacketBubble>(R.id.bubble_2).textView
                    .startCountDown(60)
                5 -> requireView().findViewById<RedPacketBubble>(R.id.bubble_3).textView
                    .startCountDown(60)
                6 -> requireView().findViewById<RedPacketBubble>(R.id.bubble_4).textView
                    .startCountDown(60)
            }
            itemList.remove(position)
        }
    }
}
