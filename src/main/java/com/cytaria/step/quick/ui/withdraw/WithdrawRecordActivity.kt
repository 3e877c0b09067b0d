/*
 * Lists the user's withdrawal records page by page in a RecyclerView inside a pull-to-refresh
 * layout. Each request goes through the view model's getWithdrawList, and startObserve receives
 * the rows through withdrawList. The shared page counter decides whether those rows replace the
 * list (page 1) or are appended. Refresh resets the counter to 1, and load-more raises it before
 * requesting.
 */
package com.cytaria.step.quick.ui.withdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.WithdrawListAdapter
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.vm.WithdrawConfigViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

class WithdrawRecordActivity : BaseVMActivity<WithdrawConfigViewModel>() {
    /**
     * The most recently requested page; it is also read when results arrive, so it must be set
     * before each request.
     */
    private var page = 1
    private var adapter: WithdrawListAdapter? = null
    override fun initVM(): WithdrawConfigViewModel? {
        return getViewModel(WithdrawConfigViewModel::class, null, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "提现记录"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        adapter = WithdrawListAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcv_record).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rcv_record).adapter = adapter
        // The empty view's image and text are chosen once from connectivity at creation and are
        // not updated later.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null)
        var tvEmptyTip = emptyView.findViewById<TextView>(R.id.tvEmptyTip)
        var ivEmpty = emptyView.findViewById<ImageView>(R.id.iv_empty)
        //根据网络状态显示不同的空布局提示
        if (isInternetAvailable()) {
            ivEmpty.setImageResource(R.mipmap.user_iv_7)
            tvEmptyTip.text = "暂无提现记录"
        } else {
            ivEmpty.setImageResource(R.mipmap.user_iv_8)
            tvEmptyTip.text = "网络请求失败"
        }
        adapter!!.setEmptyView(emptyView)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // E.g. one load-more from the first page sends pageNum 2 with pageSize 10.
                page++
                getTxRecord()
                // The loading indicator closes right after the request is made, not when the data
                // arrives.
                refreshLayout.finishLoadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getTxRecord()
                refreshLayout.finishRefresh()
            }

        })
        getTxRecord()
    }

    override fun startObserve() {
        mViewModel.withdrawList.observe(this, {
            // A null or empty result changes nothing, so a refresh that returns no rows leaves the
            // previous rows on screen.
            if (it != null && it.isNotEmpty()) {
                if (page == 1) {
                    adapter?.setNewInstance(it.toMutableList())
                } else {
                    adapter?.addData(it)
                }
            }
        })
    }

    /**
     * 获取用户提现记录
     */
    private fun getTxRecord() {
        // The parameters sent are the current page, 10 rows per page and amountTypes 2.
        val map: MutableMap<String, Any> = mutableMapOf()
        map["pageNum"] = page
        map["pageSize"] = 10
        map["amountTypes"] = 2
        mViewModel.getWithdrawList(map)

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_withdraw_record
    }

    override fun initData() {

    }
}
