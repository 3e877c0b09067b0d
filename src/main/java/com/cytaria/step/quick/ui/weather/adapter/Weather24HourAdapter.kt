/*
 * Binds one Weather24HBean per cell: the hour followed by 时, an icon chosen by type (1 for hf, any
 * other value for moji), the temperature in whole degrees, and the wind.
 */
package com.cytaria.step.quick.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.Weather24HBean
import com.cytaria.step.quick.ui.weather.util.WeatherTools

/** Cells of the 24-hour strip; type 1 = hf icons, 2 = moji icons. */
class Weather24HourAdapter : BaseQuickAdapter<Weather24HBean, BaseViewHolder>(R.layout.weather_item_24h) {
    override fun convert(holder: BaseViewHolder, item: Weather24HBean) {
        holder.setText(R.id.tv_item_24h_time, "${item.time}时")
        holder.setImageResource(R.id.iv_item_24h_icon, if (item.type == 1) WeatherTools.getHFWeatherIcon(item.weatherIcon) else WeatherTools.getMojiWeatherIcon(item.weatherIcon))
        // toInt truncates toward zero, so 23.8 shows 23° and -0.5 shows 0°.
        holder.setText(R.id.tv_item_24h_tem, "${item.tem.toInt()}°")
        holder.setText(R.id.tv_item_24h_wind, "${item.windDirection ?: ""}${item.windLevel ?: ""}级")
    }
}
