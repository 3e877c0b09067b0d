/*
 * Binds daily air-quality forecasts into rows that show a day label, a month/day date and the
 * forecast AQI value, with the same label, background and colour that WeatherTools gives the
 * hourly strip.
 */
package com.cytaria.step.quick.ui.weather.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.MojiAqiForecastBean
import com.cytaria.step.quick.ui.weather.util.WTDateUtils
import com.cytaria.step.quick.ui.weather.util.WeatherTools

class Aqi5DayAdapter : BaseQuickAdapter<MojiAqiForecastBean, BaseViewHolder>(R.layout.weather_item_air_5day) {
	
	@SuppressLint("SetTextI18n")
	override fun convert(holder: BaseViewHolder, item: MojiAqiForecastBean) {
		holder.itemView.alpha = 1.0f
		// The first two positions get the fixed labels 昨天 (yesterday) and 今天 (today), so the list
		// is read as starting one day before today; later rows show the weekday computed from the
		// entry's date.
		when (holder.adapterPosition) {
			0 -> {
				holder.setText(R.id.tv_item_daily_week, "昨天")
			}
			1 -> {
				holder.setText(R.id.tv_item_daily_week, "今天")
			}
			else -> {
				holder.setText(R.id.tv_item_daily_week, WTDateUtils.getWeekDay(item.date))
			}
		}
		holder.setText(R.id.tv_item_daily_date, WTDateUtils.dateToStr(WTDateUtils.strToDate(item.date, "yyyy-MM-dd"), "MM/dd"))
		holder.setText(R.id.tv_item_daily_index, item.value.toString())
		holder.setBackgroundResource(R.id.tv_item_air_24hour_state, WeatherTools.getAqiIndexBg(item.value))
		holder.setText(R.id.tv_item_air_24hour_state, WeatherTools.getAirQualityText(item.value, 1))
		holder.setTextColor(R.id.tv_item_air_24hour_state, WeatherTools.getAqiIndexColor(item.value))
	}
}
