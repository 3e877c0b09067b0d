/*
 * Shows a four-column grid of hourly coin slots, lets the user claim an open slot and shows the
 * running total of grabbed coins. initView sets up the grid, the record and rule links and
 * pull-to-refresh, then calls next, which asks HourCoinViewModel for the slot list and the first
 * record page. startObserve puts list results into the adapter, updates the total from record
 * data, and on a reward shows HourCoinDialog and reloads both list and records. A claim starts
 * from the play dialog, which reads the slot index stored in the index field.
 */
package com.cytaria.step.quick.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.data.holder.AppDataHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.HourCoinsAdapter
import com.cytaria.step.quick.bean.RobCoinBean
import com.cytaria.step.quick.dialog.HourCoinDialog
import com.cytaria.step.quick.dialog.HourCoinPlayDialog
import com.cytaria.step.quick.dialog.HourCoinWarnDialog
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.ui.web.WebHelper
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.vm.HourCoinViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HourGrabCoinsActivity : BaseVMActivity<HourCoinViewModel>() {

    // 抢币recyclerview
    var adapter: HourCoinsAdapter? = null

    // 抢币弹窗
    var dialogPlay: HourCoinPlayDialog? = null

    // 错误弹窗
    var dialogWarn: HourCoinWarnDialog? = null

    // 整点时间
    var index: Int? = null
    var isFirstToken = false


    override fun setLayoutId(): Int {
        return R.layout.activity_hour_coins
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "整点抢金币"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // recyclerview
        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rl_hour_coin).layoutManager = layoutManager
        adapter = HourCoinsAdapter()
        // Picks a dialog by the tapped item's rabStatus: 0 and 3 open the warn dialog with 2, 2
        // opens it with 1, and 1 opens the play dialog; any other value does nothing.
        adapter!!.setOnItemClickListener {
            when (it.rabStatus) {
                0 -> {
                    if (dialogWarn != null) {
                        dialogWarn = null
                    }
                    dialogWarn = HourCoinWarnDialog(this, 2)
                    dialogWarn!!.show()
                }

                1 -> {
                    if (dialogPlay != null) {
                        dialogPlay = null
                    }
                    // Kept in a field so the confirm callback reads the slot tapped last; it is
                    // set before the dialog exists, so the force-unwrap in the callback finds a
                    // value.
                    this.index = it.index
                    dialogPlay = HourCoinPlayDialog(this)
                    dialogPlay!!.setOnItemClickListener {
                        // The claim result comes back through rewardData, handled in startObserve,
                        // not in this callback.
                        mViewModel.getRewardTaskRobCoin(this.index!!, "0")
                        dialogPlay!!.dismiss()
                    }
                    dialogPlay!!.show()
                }

                2 -> {
                    if (dialogWarn != null) {
                        dialogWarn = null
                    }
                    dialogWarn = HourCoinWarnDialog(this, 1)
                    dialogWarn!!.show()
                }

                3 -> {
                    if (dialogWarn != null) {
                        dialogWarn = null
                    }
                    dialogWarn = HourCoinWarnDialog(this, 2)
                    dialogWarn!!.show()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rl_hour_coin).adapter = adapter
        // 明细
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_to_hour_coin_record), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(this@HourGrabCoinsActivity, HourCoinRecordActivity::class.java))
            }
        })
        // 规则
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_hour_coin_rule), object : RxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showOtherWeb(this@HourGrabCoinsActivity, "https://h5.app.example/protocol-config/kjb/c949ebc2ac7c49a68fc56fd7a16d40aa.html","规则")
            }
        })

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Refresh and load more both just reload the whole list, and the spinner is finished at
        // once rather than when data arrives.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.getRobCoinList()
                refreshLayout.finishLoadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.getRobCoinList()
                refreshLayout.finishRefresh()
            }

        })

        // Runs after the adapter and views exist, so the first results have somewhere to go.
        next()

    }

    fun next() {
        // With no stored user nothing loads, so the grid stays empty and the total keeps its
        // layout text.
        if (AppDataHolder.getInstance().userBean != null) {
            mViewModel.getRobCoinList()
            // Asks for page 1 with 10 rows; this screen only uses ttlRobCoin from the result.
            mViewModel.getHourCoinRecord(1, 10)
        }
    }

    override fun startObserve() {
        mViewModel.robCoinList.observe(this, Observer { robCoinBeans ->
            if (robCoinBeans != null && robCoinBeans.isNotEmpty()) {
                // A null or empty list never reaches here, so the grid keeps its old items instead
                // of clearing.
                adapter!!.setNewInstance(robCoinBeans as MutableList<RobCoinBean>)
            }
        })
        mViewModel.rewardData.observe(this, Observer { rewardBean ->
            if (rewardBean == null) return@Observer
            var dialog = HourCoinDialog(this, rewardBean.rewardInt)
            if (!dialog.isShowing) {
                dialog.show()
                // Reloads the slot list and total after each reward so the claimed slot and the
                // count update.
                mViewModel.getRobCoinList()
                mViewModel.getHourCoinRecord(1, 10)
            }
        })
        mViewModel.recordData.observe(this, Observer { hourCoinRecordBean ->
            if (hourCoinRecordBean != null) {
                findViewById<TextView>(R.id.tv_hour_coin_num).text = hourCoinRecordBean.ttlRobCoin.toString()
            }
        })
    }

    /**
     * Gets the view model from Koin rather than building it here.
     */
    override fun initVM(): HourCoinViewModel =
        getViewModel(HourCoinViewModel::class)

    override fun initData() {
    }
}
