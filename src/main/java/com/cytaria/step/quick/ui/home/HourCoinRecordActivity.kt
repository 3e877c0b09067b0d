/*
 * Shows a paged list of hourly coin-grab records along with today's grabbed coin total. initView
 * styles the header, attaches the adapter and its empty view, wires pull-to-refresh and load-more,
 * then requests the first page. getHourRecord asks the view model for the current page in pages of
 * 10, but only when AppDataHolder holds a user bean. startObserve receives each result from
 * recordData and shows it. The mutable page field is shared by the refresh listener and the
 * observer: it picks the page to request, and also decides whether a result replaces or extends
 * the list.
 */
package com.cytaria.step.quick.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.HourCoinsRecordAdapter
import com.cytaria.step.quick.bean.HourCoinRecordBean
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.vm.HourCoinViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.app.data.holder.AppDataHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HourCoinRecordActivity : BaseVMActivity<HourCoinViewModel>() {
    var adapter: HourCoinsRecordAdapter? = null
    /**
     * Starts at 1; onRefresh resets it to 1 and onLoadMore adds 1. The observer reads it when data
     * arrives, so page 1 means replace and any higher page means append.
     */
    var page = 1
    override fun initVM(): HourCoinViewModel {
        return getViewModel(HourCoinViewModel::class)
    }
    override fun initData() {}
    override fun setLayoutId(): Int = R.layout.activity_hour_coins_record

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, false)
        findViewById<TextView>(R.id.tv_title).text = "整点抢金币记录"

        findViewById<RelativeLayout>(R.id.rl_top).setBackgroundColor(resources.getColor(R.color.hour_record_top_bg))

        findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.hour_record_title))

        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        adapter = HourCoinsRecordAdapter()
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_hour_coin).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_hour_coin).adapter = adapter
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null)
        val emptyTv = emptyView.findViewById<TextView>(R.id.tvEmptyTip)
        val emptyIv = emptyView.findViewById<ImageView>(R.id.iv_empty)
        // The empty view's image and text are chosen once, from connectivity at the moment the
        // screen is built, and are not updated afterwards.
        if (isInternetAvailable()) {
            emptyIv.setImageResource(R.mipmap.user_iv_7)
            emptyTv.text = "暂无金币记录"
        } else {
            emptyIv.setImageResource(R.mipmap.user_iv_8)
            emptyTv.text = "网络请求失败"
        }
        adapter!!.setEmptyView(emptyView)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, two load-mores after opening move page from 1 to 3, and the request
                // asks for page 3 with size 10.
                page += 1
                getHourRecord()
                // Runs right after the request is issued, so the spinner stops before the data
                // arrives rather than when it does.
                refreshLayout.finishLoadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                page = 1
                getHourRecord()
                refreshLayout.finishRefresh()
            }
        })
        getHourRecord()
    }

    private fun getHourRecord() {
        val userData = AppDataHolder.getInstance()
        val data = userData.userBean
        // Records are only requested once user data is available
        if (data != null) {
            // With no user bean, nothing is requested and the list keeps whatever it showed
            // before.
            mViewModel.getHourCoinRecord(page, 10)
        }
    }

    override fun startObserve() {
        mViewModel.recordData.observe(this, Observer<HourCoinRecordBean> {
            // A result without a list is ignored completely, so the today total is not updated
            // either.
            if (it?.list == null) return@Observer
            findViewById<TextView>(R.id.tv_hour_coin_amount).text = "${it?.todayRobCoin}"
            // Page 1 covers both the first load and a refresh, so stale rows are replaced instead
            // of duplicated.
            if (page == 1) {
                adapter?.setNewData(it.list as MutableList<HourCoinRecordBean.ListBean>)
            } else {
                if (it.list?.size == 0) {
                    // an empty page adds nothing
                }else {
                    adapter?.addData(it.list!!)
                }
            }
        })
    }
}
