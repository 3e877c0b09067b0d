/*
 * Binds one Weather15DayBean per row: the weekday, the date reformatted to MM/dd, a single or
 * combined weather text, an icon chosen by type, night and day temperatures, wind, and air level.
 */
package com.cytaria.step.quick.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.Weather15DayBean
import com.cytaria.step.quick.ui.weather.util.WTDateUtils
import com.cytaria.step.quick.ui.weather.util.WeatherTools

/** Rows of the 10/15-day list; type 1 = hf icons, 2 = moji icons. */
class WKWeather15DayAdapter : BaseQuickAdapter<Weather15DayBean, BaseViewHolder>(R.layout.weather_item_15day) {
    override fun convert(holder: BaseViewHolder, item: Weather15DayBean) {
        holder.setText(R.id.tv_item_15day_week, item.weekDay)
        // Only the first ten characters of time are parsed as yyyy-MM-dd. A null or unparsable
        // time makes strToDate return null, and dateToStr then gives an empty string.
        holder.setText(R.id.tv_item_15day_date, WTDateUtils.dateToStr(WTDateUtils.strToDate(item.time?.take(10), "yyyy-MM-dd"), "MM/dd"))
        // Identical day and night texts show once; otherwise they are joined with 转, so 晴 and 多云
        // give 晴转多云.
        holder.setText(R.id.tv_item_15day_weather, if (item.weatherText1 == item.weatherText2) item.weatherText1 else "${item.weatherText1}转${item.weatherText2}")
        // Only type 1 uses the hf mapping; any other value, not just 2, falls to the moji mapping.
        holder.setImageResource(R.id.iv_item_15day_icon, if (item.type == 1) WeatherTools.getHFWeatherIcon(item.iconDay) else WeatherTools.getMojiWeatherIcon(item.iconDay))
        holder.setText(R.id.tv_item_15day_tem, "${item.tempNight}°/${item.tempDay}°")
        // A null direction or level becomes empty, so a row with neither shows only 级.
        holder.setText(R.id.tv_item_15day_wind, "${item.windDirection ?: ""}${item.windLevel ?: ""}级")
        holder.setText(R.id.tv_item_15day_air, item.airLevel ?: "")
    }
}
