/*
 * Binds each OfficialInfo to a row with its level name, its score shown as a count of levels
 * ("关"), and a claim button. The button shows 领取 and is enabled only for an active item; otherwise
 * it shows 未解锁 and stays disabled.
 */
package com.cytaria.step.quick.adapter

import android.app.Activity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.OfficialInfo

/**
 * 描述：官职俸禄列表，已激活的官职可领取俸禄
 */
class IdiomsShengGuanAdapter(val activity: Activity?) :
    BaseQuickAdapter<OfficialInfo, BaseViewHolder>(R.layout.item_idioms_shengguan) {

    private var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: OfficialInfo) {
        holder.setText(R.id.tv_level_name, item.levelName)
        holder.setText(R.id.tv_score, "${item.score}关")
        holder.setText(R.id.tv_get, if (item.active) "领取" else "未解锁")
        holder.getView<TextView>(R.id.tv_get).isEnabled = item.active
        // A tap on an enabled button passes item.level to the listener, not the row position; with
        // no listener set, the tap does nothing.
        holder.getView<TextView>(R.id.tv_get).setOnClickListener {
            listener?.toLingQu(item.level)
        }
    }

    interface OnSelectButtonListener {
        fun toLingQu(instance: Int)
    }
}
