/*
 * Binds each withdrawal amount to a row that shows the amount in yuan, a label for remaining
 * withdrawals, and a selected or unselected style. The selected style comes only from each
 * Amount's isStatus flag, so the caller flips that flag and refreshes the adapter. The label is
 * read from the optional config given at construction.
 */
package com.cytaria.step.quick.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.Amount
import com.cytaria.step.quick.bean.WithdrawConfig

/**
 * 描述：金币提现条目选择 适配器
 */
class CoinsWithdrawAdapter(
    private val activity: Activity,
    val config: WithdrawConfig? = null
) :
    BaseQuickAdapter<Amount, BaseViewHolder>(R.layout.item_daily_tv) {

    override fun convert(holder: BaseViewHolder, item: Amount) {
        holder.setText(R.id.item_daily_tv, "${item.amount}元")

        // A null config, or any other value, falls through to the "1 left today" label; only the
        // exact string "9999" shows "unlimited".
        if(config?.withdrawCountApp == "9999"){
            holder.setText(R.id.cash_ten_residue, "不限次数")
        }else {
            holder.setText(R.id.cash_ten_residue, "今日剩余1次")
        }

        // 选中的条目
        if (item.isStatus) {
            holder.setBackgroundResource(R.id.item_daily_tv, R.drawable.item_cash_bg)
            holder.setTextColor(
                R.id.item_daily_tv, activity.resources.getColor(R.color.color_FFFFFF)
            )
        } else {
            holder.setBackgroundResource(R.id.item_daily_tv, R.drawable.cash_item_bg)
            holder.setTextColor(
                R.id.item_daily_tv, activity.resources.getColor(R.color.color_70)
            )
        }
    }


}
