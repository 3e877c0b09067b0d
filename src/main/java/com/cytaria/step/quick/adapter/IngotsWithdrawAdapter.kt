/*
 * Binds each withdrawal amount to a row showing it in yuan, so an amount of 5 reads "5元". Each row
 * is styled as selected or not by the item's isStatus flag, and there is no remaining-count label.
 * To move the selection, the caller flips isStatus and refreshes the adapter.
 */
package com.cytaria.step.quick.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.Amount

/**
 * 描述：提现条目选择 适配器
 */
class IngotsWithdrawAdapter(
    private val activity: Activity
) :
    BaseQuickAdapter<Amount, BaseViewHolder>(R.layout.item_daily_tv) {

    override fun convert(holder: BaseViewHolder, item: Amount) {
        holder.setText(R.id.item_daily_tv, "${item.amount}元")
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
