/*
 * Binds each Lap to an item_stop_watch row, showing its lap label and its total and lap times
 * formatted by TimeUtils.formatStopwatchTime.
 */
package com.cytaria.step.quick.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.stopwatch.bean.Lap
import com.cytaria.step.quick.ui.stopwatch.utils.TimeUtils

/**
 * 秒表 适配器
 */
class StopWatchAdapter : BaseQuickAdapter<Lap, BaseViewHolder>(R.layout.item_stop_watch) {

    override fun convert(holder: BaseViewHolder, item: Lap) {
        // The label is the fixed prefix followed by item.id, so id 3 reads 计次3.
        holder.setText(R.id.tv_lap_number, "计次" + item.id)
        holder.setText(R.id.tv_lap_total_time, TimeUtils.formatStopwatchTime(item.totalTime))
        holder.setText(R.id.tv_lap_time, TimeUtils.formatStopwatchTime(item.lapTime))
    }
}
