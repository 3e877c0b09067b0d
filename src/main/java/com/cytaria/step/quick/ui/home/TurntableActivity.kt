/*
 * Runs a daily prize wheel screen. A tap on the indicator asks the view model to spin, and the
 * award it posts picks a wheel slot. When the wheel stops, a result dialog opens. Dismissing that
 * dialog reloads the draw count over the network, redraws the progress bar and reward boxes, and
 * in auto mode starts the next spin while draws remain. The four reward boxes unlock at fixed draw
 * counts and open their own dialog, which reloads the same detail through the view model. The tap
 * guard, both detail paths and the box unlock rules all share count and totalCount.
 */
package com.cytaria.step.quick.ui.home

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import com.cytaria.step.quick.R
import androidx.lifecycle.Observer
import com.cytaria.step.quick.bean.TurnAwardBean
import com.cytaria.step.quick.dialog.TurnDialog
import com.cytaria.step.quick.dialog.WithdrawReminderDialog
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.blankj.utilcode.util.ToastUtils
import com.cytaria.step.quick.vm.TurnViewModel
import com.app.data.holder.AppDataHolder
import app.font.cache.RotateListener
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlinx.android.synthetic.main.acivity_turntable.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Random

class TurntableActivity : BaseVMActivity<TurnViewModel>() {
    /**
     * Each box flag turns true in updateProgress once count reaches 8, 20, 30 or 40, and turns
     * false again when that box number is in the claimed list. A box tap does nothing while its
     * flag is false.
     */
    var isClickable1 =false
    var isClickable2=false
    var isClickable3=false
    var isClickable4=false
    /**
     * Request body for getTurnDetail; a new empty map is made before each request.
     */
    var map : MutableMap<String,Any>? = null
    /**
     * These are created in initView. Result dialogs get dismissListener and box dialogs get
     * updateListener, so both are null until initView runs.
     */
    var dismissListener:DismissListener?=null
    var updateListener:UpdateListener?=null
    var rewardObserver: RewardObserver?=null
    var turnDialog: TurnDialog?=null
    var award:TurnAwardBean?=null
    var withdrawReminderDialog:WithdrawReminderDialog?=null
    // The detail requests after a result dialog run here and stop when the screen is destroyed.
    val scope =CoroutineScope(Dispatchers.Main)

    override fun initVM() =getViewModel(TurnViewModel::class, null, null)

    override fun initData() {
        RxUtils.doubleClick(this.iv_turn_back, object : RxUtils.OnEvent{
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(this.iv_indicator, object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The guard uses the counts last loaded. Before the first detail arrives, count is
                // 0 and totalCount is 50, so a tap is allowed. A tap while the wheel still turns
                // only shows a toast, so one spin cannot start over another.
                if (count<totalCount){
                    if (!this@TurntableActivity.turntable_view.isRotating()){
                        mViewModel.spin()
                    }else{
                        ToastUtils.showShort("正在抽奖中...")
                    }
                }else{
                    ToastUtils.showShort("今日抽奖次数已用完，请明天再来")
                }
            }
        })
        RxUtils.doubleClick(this.iv_box_1, object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (isClickable1){
                    ToastUtils.showShort("看视频")
                    getVideoAward(14)
                }
            }
        })
        RxUtils.doubleClick(this.iv_box_2, object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (isClickable2){
                    ToastUtils.showShort("看视频")
                    getVideoAward(15)
                }
            }
        })
        RxUtils.doubleClick(this.iv_box_3, object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (isClickable3){
                    ToastUtils.showShort("看视频")
                    getVideoAward(16)
                }
            }
        })
        RxUtils.doubleClick(this.iv_box_4, object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (isClickable4){
                    ToastUtils.showShort("看视频")
                    getVideoAward(17)
                }
            }
        })
        RxUtils.doubleClick(this.turn_statu, object : RxUtils.OnEvent{
            override fun onEventClick() {
                // Auto mode only decides whether DismissListener starts the next spin; it starts
                // switched on.
                isAuto=!isAuto
                this@TurntableActivity.iv_trun_statu.setImageResource(if (isAuto) R.mipmap.turn_auto_on else R.mipmap.turn_auto_off)

            }
        })
        this.turntable_view.setRotateListener(object : RotateListener{
            override fun onRotateEnd(index: Int, result: String?) {
                this@TurntableActivity.turntable_view.startIndicatorAnimation()
                // The award is read back from the view model, not taken from the wheel. If it is
                // null, or the screen is destroyed or finishing, no dialog is shown.
                award =mViewModel.awardLiveData.value
                //抽奖完成
                if (award!=null&&!isDestroyed && !isFinishing){
                    // The dismiss listener on this dialog drives the refresh and auto spin chain.
                    turnDialog=TurnDialog(this@TurntableActivity,award!!.id,true,0,dismissListener)
                    turnDialog?.show()
                }
            }

            override fun onRotateUpdate(animator: ValueAnimator?) {
            }
        })
    }
    /**
     * Draws used and the daily limit, overwritten by each detail response; the remaining count
     * shown is totalCount minus count, e.g. 50 - 12 = 38.
     */
    var count=0
    var isAuto =true
    var totalCount=50
    /**
     * Box taps pass ids 14 to 17 here. This dialog gets null where the result dialog gets
     * dismissListener, and takes updateListener instead.
     */
    fun getVideoAward(awardId: Int) {
        turnDialog=TurnDialog(this,awardId,false,0,null,updateListener)
        turnDialog?.show()
    }

    /**
     * The observer and the listeners are created here before any spin can show a dialog that needs
     * them. The map is created before it is passed with !! to getTurnDetail.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setMargin(this@TurntableActivity,iv_turn_back)
        this@TurntableActivity.turntable_view.startIndicatorAnimation()
        rewardObserver= RewardObserver()
        dismissListener=DismissListener()
        updateListener=UpdateListener()
        mViewModel.awardLiveData.observe(this, rewardObserver!!)
        mViewModel.getAccount()
        map= mutableMapOf()
        mViewModel.getTurnDetail(map!!)
    }
    companion object {
        //奖励
        var prizeSlotsA = intArrayOf(1,5)
        var prizeSlotsB = intArrayOf(2,6)
        var prizeSlotsC = intArrayOf(0,4)
        /**
         * Maps an award id to a wheel slot: 1 gives 3 and 3 gives 7, 2 picks 1 or 5, 4 picks 2 or
         * 6, and any other id picks 0 or 4 at random. Every result lies between 0 and 7.
         */
        fun getSlot(id:Int):Int{
            if (id ==1){
                return 3
            } else if (id ==2){
                return prizeSlotsA[Random().nextInt(prizeSlotsA.size)]
            }else if (id==3){
                return 7
            }else if (id==4){
                return prizeSlotsB[Random().nextInt(prizeSlotsB.size)]
            }else{
                return prizeSlotsC[Random().nextInt(prizeSlotsC.size)]
            }
        }
    }

    override fun startObserve() {
        // Stores the user in the shared holder and shows the coin and ingot values as received.
        mViewModel.userLiveData.observe(this, Observer {
            AppDataHolder.getInstance().userBean=it
            this.tv_trun_coin.text = it.coin
            this.tv_turn_yb.text = it.ingot
            // A progress of 100 or more prompts the withdraw reminder every time the user data
            // changes, unless one is already showing.
            if(it.progress>=100){
                if(withdrawReminderDialog?.isShowing!=true){
                    withdrawReminderDialog =WithdrawReminderDialog(this)
                    withdrawReminderDialog?.show()
                }
            }
        })
        // Fed by initView and UpdateListener, this only updates the views and never starts a spin,
        // unlike DismissListener.
        mViewModel.turnDetail.observe(this, Observer {
            count=it.turntableCount
            totalCount=it.turntableMaxCount
            updateProgress(it.turntableCount,it.turntableMaxCount,it.turntableAwardBox)
            this.tv_residue.text="剩余抽奖次数："+(it.turntableMaxCount-it.turntableCount)+"次"
        })
    }

    /**
     * Unlocks compare the count field, not cur; each caller sets count to the same value first.
     * Thresholds are checked before the claimed list, so a claimed box ends up not clickable even
     * past its threshold. For example, count 25 with awards "1" leaves only box 2 clickable.
     */
    fun updateProgress(cur:Int,total:Int,awards:String?){
        if (count>=8){
            this.iv_box_1.loop(true)
            this.iv_box_1.playAnimation()
            isClickable1=true
        }
        if (count>=20){
            this.iv_box_2.loop(true)
            this.iv_box_2.playAnimation()
            isClickable2=true
        }
        if (count>=30){
            this.iv_box_3.loop(true)
            this.iv_box_3.playAnimation()
            isClickable3=true
        }
        if (count>=40){
            this.iv_box_4.loop(true)
            this.iv_box_4.playAnimation()
            isClickable4=true
        }
        //更新进度条
        val progress =cur.toFloat()/total
        this.iv_progress.setProgress(progress,true)
        if (ObjectUtils.isNotEmpty(awards)){
            //已领取
            val array=awards!!.split(",")
            for (value in array){
                when(value){
                    "1"->{
                        this.iv_box_1.setImageResource(R.mipmap.turn_box_opened_1)
                        isClickable1=false
                    }
                    "2"->{
                        this.iv_box_2.setImageResource(R.mipmap.turn_box_opened_2)
                        isClickable2=false
                    }
                    "3"->{
                        this.iv_box_3.setImageResource(R.mipmap.turn_box_opened_3)
                        isClickable3=false
                    }
                    "4"->{
                        this.iv_box_4.setImageResource(R.mipmap.turn_box_opened_4)
                        isClickable4=false
                    }
                }
            }
        }
    }

    override fun setLayoutId() =R.layout.acivity_turntable

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a detail request still in flight so it cannot touch the views after destroy.
        scope.cancel()
    }

    /**
     * Turns each posted award into a wheel rotation; null, including the reset in DismissListener,
     * does nothing.
     */
    inner class RewardObserver : Observer<TurnAwardBean?>{
        override fun onChanged(t: TurnAwardBean?) {
            this.change(t)
        }

        fun change(award:TurnAwardBean?){
            if (award!=null){
                val slot=getSlot(award.id)
                if (slot>=0){
                    this@TurntableActivity.turntable_view.rotateTo(slot)
                }
            }
        }
    }

    interface UpdateProLisenter{
        fun update()
    }

    /**
     * Reloads through the view model, so the result arrives via the turnDetail observer.
     */
    inner class UpdateListener:UpdateProLisenter{
        override fun update() {
            map= mutableMapOf()
            mViewModel.getTurnDetail(map!!)
        }
    }

    inner class DismissListener:DialogInterface.OnDismissListener{
        override fun onDismiss(dialog: DialogInterface?) {
            map= mutableMapOf()
            // Runs on the main dispatcher, so the views can be set straight from the response.
            scope.launch {
                try {
                    val httpResult=RetrofitClient(1).service.getTurnDetail(map!!)
                    if (httpResult.code==200 && ObjectUtils.isNotEmpty(httpResult.data)){
                        val turnDetailBean=httpResult.data
                        count=turnDetailBean.turntableCount
                        totalCount=turnDetailBean.turntableMaxCount
                        updateProgress(turnDetailBean.turntableCount,turnDetailBean.turntableMaxCount,turnDetailBean.turntableAwardBox)
                        this@TurntableActivity.tv_residue.text="剩余抽奖次数："+(turnDetailBean.turntableMaxCount-turnDetailBean.turntableCount)+"次"
                        // Only this path chains spins. With draws left and auto on, it spins
                        // again, so an auto run goes on dialog by dialog until count reaches
                        // totalCount.
                        if (turnDetailBean.turntableCount<turnDetailBean.turntableMaxCount){
                            //还有次数，去可去抽奖
                            if (isAuto){
                                // The observer ignores this null, so only the award from the new
                                // spin turns the wheel.
                                mViewModel.awardLiveData.value = null
                                mViewModel.spin()
                            }
                        }else{
                            //次数已用完，请明天继续
                            ToastUtils.showShort("今日抽奖次数已用完，请明天再来")
                        }
                    }else{
                        ToastUtils.showShort("网络请求失败")
                    }
                }catch (e:Exception){
                    // A cancel at destroy is no failure to report.
                    if (e !is CancellationException) ToastUtils.showShort("网络请求失败")
                }
            }
            // Runs right after the request is launched, without waiting for it.
            mViewModel.getAccount()
        }
    }
}
