/*
 * Fills each coin record row with its add time, its note as the title, and its target value
 * prefixed with "+", so a targetValue of 50 reads "+50".
 */
package com.cytaria.step.quick.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.HourCoinRecordBean

class HourCoinsRecordAdapter
    : BaseQuickAdapter<HourCoinRecordBean.ListBean, BaseViewHolder>(R.layout.item_coin_record) {

    override fun convert(holder: BaseViewHolder, item: HourCoinRecordBean.ListBean) {
        holder.setText(R.id.tv_item_time, item.addTime)
        holder.setText(R.id.tv_item_coins, "+" + item.targetValue)
        holder.setText(R.id.tv_title, item.note)
    }
}
