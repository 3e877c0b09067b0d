/*
 * Renders hourly air-quality entries, turning each index into a number, a quality label, a
 * background and a text colour through WeatherTools; the row at adapter position 23 is drawn as
 * the current hour and every other row is dimmed.
 */
package com.cytaria.step.quick.ui.weather.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.HFAirquality1dayBean
import com.cytaria.step.quick.ui.weather.util.WTDateUtils
import com.cytaria.step.quick.ui.weather.util.WeatherTools

class Aqi24HourAdapter : BaseQuickAdapter<HFAirquality1dayBean, BaseViewHolder>(R.layout.weather_item_air_24hour) {
	
	@SuppressLint("SetTextI18n")
	override fun convert(holder: BaseViewHolder, item: HFAirquality1dayBean) {
		holder.itemView.alpha = if (holder.adapterPosition == 23) {
			1.0f
		} else {
			0.5f
		}
		// Both branches set the badge background, so a recycled holder that once showed position
		// 23 loses its highlight when it is bound to another row.
		if (holder.adapterPosition == 23) {
			holder.setBackgroundResource(R.id.fl_item_air_24hour_time, R.mipmap.shape_round_1_c6d7fd)
			holder.setText(R.id.tv_item_air_24hour_time, "现在")
		} else {
			holder.setBackgroundResource(R.id.fl_item_air_24hour_time, 0)
			// Keeps only the hour of the offset timestamp, so an entry at 14 o'clock reads "14时".
			holder.setText(R.id.tv_item_air_24hour_time,
				WTDateUtils.dateToStr(WTDateUtils.strToDate(item.date, "yyyy-MM-dd'T'HH:mm:ssXXX"), "HH") + "时")
		}
		holder.setText(R.id.tv_item_air_24hour_index, item.index.toString())
		holder.setBackgroundResource(R.id.tv_item_air_24hour_state, WeatherTools.getAqiIndexBg(item.index))
		holder.setText(R.id.tv_item_air_24hour_state, WeatherTools.getAirQualityText(item.index, 1))
		holder.setTextColor(R.id.tv_item_air_24hour_state, WeatherTools.getAqiIndexColor(item.index))
	}
}
