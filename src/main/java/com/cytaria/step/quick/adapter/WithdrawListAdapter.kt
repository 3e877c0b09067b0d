/*
 * Shows each withdrawal record as its amount, apply time and method label.
 */
package com.cytaria.step.quick.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.WithdrawBean

class WithdrawListAdapter :
    BaseQuickAdapter<WithdrawBean,BaseViewHolder>(R.layout.items_withdraw_list) {
    /**
     * The amount gets a plus sign and the yuan character, so 15.5 shows "+15.5元". The
     * WeChat-withdrawal label is set only when withdrawalVia is 0.
     */
    public override fun convert(holder: BaseViewHolder, item: WithdrawBean) {
        holder.setText(R.id.item_withdraw_listAmount,"+"+item.amount+"元")
        holder.setText(R.id.item_withdraw_listTime,item.applyTime)
        if (item.withdrawalVia == 0){
            holder.setText(R.id.item_withdraw_listText,"微信提现")
        }
    }
}
