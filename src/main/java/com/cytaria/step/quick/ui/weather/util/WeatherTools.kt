package com.cytaria.step.quick.ui.weather.util

import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.Weather
import com.cytaria.step.quick.util.MmkvUtil
import com.google.gson.Gson
import java.util.Calendar

object WeatherTools {

    /** Keeps the default city's weather for the desktop (widget) side. */
    fun setDesktopWeather(weather: Weather, name: String?, isLocation: Boolean) {
        MmkvUtil.set("desktop_weather", Gson().toJson(weather))
        MmkvUtil.set("desktop_weather_city", name)
        MmkvUtil.set("desktop_weather_location", isLocation)
    }

    /** AQI band name. */
    fun getAirQualityText(aqi: Int): String = when {
        aqi <= 50 -> "优"
        aqi <= 100 -> "良"
        aqi <= 150 -> "轻度污染"
        aqi <= 200 -> "中度污染"
        aqi <= 300 -> "重度污染"
        else -> "严重污染"
    }

    /** type 1: the short band name for small chips ("轻度" for "轻度污染"). */
    fun getAirQualityText(aqi: Int, type: Int): String {
        val text = getAirQualityText(aqi)
        return if (type == 1) text.removeSuffix("污染") else text
    }

    fun getAqiIndexBg(aqi: Int): Int = getAqiIndexBg(getAirQualityText(aqi))

    fun getAqiIndexColor(aqi: Int): Int = getAqiIndexColor(getAirQualityText(aqi))

    /** hf icon codes 1-44. */
    fun getHFWeatherIcon(code: Int): Int = when (code) {
        1, 2, 3, 5, 30 -> R.mipmap.wt_ic_sunny
        33, 34 -> R.mipmap.wt_ic_night
        11 -> R.mipmap.wt_ic_fog
        12, 13, 14, 18, 26, 39, 40 -> R.mipmap.wt_ic_rain
        15, 16, 17, 41, 42 -> R.mipmap.wt_ic_thunder
        in 19..25, 29, 43, 44 -> R.mipmap.wt_ic_snow
        else -> R.mipmap.wt_ic_cloudy
    }

    /** moji condition ids. */
    fun getMojiWeatherIcon(code: Int): Int = when (code) {
        0 -> R.mipmap.wt_ic_sunny
        1, 2 -> R.mipmap.wt_ic_cloudy
        3, in 7..12, 19, in 21..25 -> R.mipmap.wt_ic_rain
        4, 5 -> R.mipmap.wt_ic_thunder
        6, in 13..17, in 26..28 -> R.mipmap.wt_ic_snow
        else -> R.mipmap.wt_ic_fog
    }

    private val windDirs = mapOf(
        "N" to "北风", "NE" to "东北风", "E" to "东风", "SE" to "东南风",
        "S" to "南风", "SW" to "西南风", "W" to "西风", "NW" to "西北风"
    )

    /** "NE" → "东北风"; any other text comes back as it is. */
    fun getWindDir(dir: String): String? = windDirs[dir] ?: dir

    /** Whether the time of day of [time] lies between those of sunrise and sunset. */
    fun isDay(rise: String?, set: String?, time: String?, pattern: String): Boolean {
        val r = WTDateUtils.strToDate(rise, pattern)
        val s = WTDateUtils.strToDate(set, pattern)
        val t = WTDateUtils.strToDate(time, pattern)
        if (r == null || s == null || t == null) return true
        fun minutes(d: java.util.Date) = Calendar.getInstance().apply { this.time = d }
            .let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        return minutes(t) in minutes(r) until minutes(s)
    }
}
