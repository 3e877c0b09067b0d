/*
 * Runs the withdrawal screen from one view model: initData requests the config, and each config
 * reply refills both balances, the WeChat row and the two amount grids. Coin and ingot amounts sit
 * in separate three-column grids but share a single choice, held in selected, with amountType
 * telling which grid it came from. Tapping withdraw checks for a choice, then for a bound WeChat
 * account, then posts the request. A success dialog follows, and closing it reloads the config,
 * which resets the choice.
 */
package com.cytaria.step.quick.ui.withdraw

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.CoinsWithdrawAdapter
import com.cytaria.step.quick.adapter.IngotsWithdrawAdapter
import com.cytaria.step.quick.bean.Amount
import com.cytaria.step.quick.bean.WithdrawConfig
import com.cytaria.step.quick.dialog.UnBindWechatDialog
import com.cytaria.step.quick.dialog.WithdrawSuccessDialog
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.util.onViewClick
import com.cytaria.step.quick.vm.WithdrawConfigViewModel
import kotlinx.android.synthetic.main.activity_coins_ingots_withdraw.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 金币/元宝提现: the balances, the amounts to choose from, the WeChat account the money goes to.
 * Started with a plain Intent, no extras.
 */
class CoinsIngotsWithdrawActivity : BaseVMActivity<WithdrawConfigViewModel>() {

    /**
     * Holds the latest config reply, which is also patched in place after a WeChat bind so later
     * checks see the account as bound.
     */
    var config: WithdrawConfig? = null
    var coinsAdapter: CoinsWithdrawAdapter? = null
    val ingotsAdapter = IngotsWithdrawAdapter(this)

    /** The chosen amount and its kind (the server's amountType): 2 coins, 3 ingots. */
    var selected: Amount? = null
    var amountType = 2

    override fun initVM(): WithdrawConfigViewModel = getViewModel(WithdrawConfigViewModel::class, null, null)

    override fun setLayoutId(): Int = R.layout.activity_coins_ingots_withdraw

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        rv_coins.layoutManager = GridLayoutManager(this, 3)
        rv_ingots.layoutManager = GridLayoutManager(this, 3)
        rv_ingots.adapter = ingotsAdapter
        ingotsAdapter.setOnItemClickListener { adapter, _, position -> select(adapter, position, 3) }
    }

    override fun initData() {
        onViewClick(iv_back) { finish() }
        onViewClick(ll_wechat) { if (config?.isBindWx != true) showBind() }
        onViewClick(tv_withdraw) { withdraw() }
        mViewModel.getWithdrawConfig()
    }

    override fun startObserve() {
        mViewModel.withdrawConfig.observe(this) {
            config = it
            tv_coin.text = it.coin
            tv_coin_rmb.text = "约${it.coinRMB}元"
            tv_ingot.text = it.ingot
            tv_ingot_rmb.text = "约${it.ingotRMB}元"
            showWechat(it.isBindWx, it.nick, it.pic)
            // The coins adapter is rebuilt on every reply because it is constructed with the
            // config itself.
            coinsAdapter = CoinsWithdrawAdapter(this, it)
            coinsAdapter!!.setOnItemClickListener { adapter, _, position -> select(adapter, position, 2) }
            rv_coins.adapter = coinsAdapter
            coinsAdapter!!.setNewInstance(it.amountList?.toMutableList())
            // A reload picks the coin amount the server marked as chosen, or none, and switches
            // the kind back to coins. Ingot amounts arrive as plain values wrapped into fresh
            // Amount objects, so an earlier ingot mark does not carry over.
            selected = it.amountList?.firstOrNull { a -> a.isStatus }
            amountType = 2
            ingotsAdapter.setNewInstance(it.ingotAmountList?.map { a -> Amount(amount = a) }?.toMutableList())
        }
        mViewModel.weChatBind.observe(this) {
            // Updates the stored config as well as the row, so withdraw no longer asks to bind.
            config?.isBindWx = true
            config?.nick = it.nick
            config?.pic = it.pic
            showWechat(true, it.nick, it.pic)
        }
        mViewModel.withdrawResult.observe(this) {
            val dialog = WithdrawSuccessDialog(this, it.showAmount ?: it.amount)
            dialog.setOnEndListener(object : WithdrawSuccessDialog.OnEndListener {
                override fun close() {
                    // Reloading after the dialog closes brings the balances up to date after the
                    // payout.
                    mViewModel.getWithdrawConfig()
                }
            })
            dialog.show()
        }
    }

    private fun showWechat(bound: Boolean, nick: String?, pic: String?) {
        tv_wx_nick.text = if (bound) nick else "未绑定微信，点击绑定"
        if (bound) Glide.with(this).load(pic).into(iv_wx_head)
    }

    /** Not bound yet: ask, and bind on "sure". */
    private fun showBind() {
        val dialog = UnBindWechatDialog(this)
        dialog.setSureListen(object : UnBindWechatDialog.OnClickListen {
            override fun onClickSure() {
                mViewModel.getWeChatBind(mapOf())
            }
        })
        dialog.show()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun select(adapter: BaseQuickAdapter<*, *>, position: Int, type: Int) {
        // Clears the marks in both grids first, so only one amount across coins and ingots is
        // marked; for example, tapping an ingot after a coin unmarks the coin and sets amountType
        // to 3.
        coinsAdapter?.data?.forEach { it.isStatus = false }
        ingotsAdapter.data.forEach { it.isStatus = false }
        // Both adapters hold Amount items, which this cast relies on.
        selected = (adapter.data[position] as Amount).also { it.isStatus = true }
        amountType = type
        coinsAdapter?.notifyDataSetChanged()
        ingotsAdapter.notifyDataSetChanged()
    }

    private fun withdraw() {
        val amount = selected
        if (amount == null) {
            ToastUtils.showShort("请选择提现金额")
            return
        }
        // With no bound account, the bind dialog is shown instead and nothing is sent.
        if (config?.isBindWx != true) {
            showBind()
            return
        }
        val map = mutableMapOf<String, Any>()
        // A null amount or productId is sent as an empty string rather than left out.
        map["amount"] = amount.amount ?: ""
        map["productId"] = amount.productId ?: ""
        map["amountType"] = amountType
        mViewModel.getWithdrawResult(map)
    }
}
