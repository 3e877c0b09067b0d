/*
 * Plain mutable holders read by the weather adapters, dialogs and air quality screen. The 24-hour
 * and 15-day rows carry a type that picks the hf mapping when it is 1 and moji otherwise. The
 * constructor classes feed the live index, AQI scale, health and quality lists.
 */
package com.cytaria.step.quick.ui.weather.bean

class LiveIndexBean(var name: String?, var status: String?, var resource: Int, var desc: String?)

class Weather24HBean {
    var time: String? = null
    /**
     * Stored as a Double; Weather24HourAdapter truncates it to whole degrees.
     */
    var tem: Double = 0.0
    var weather: String? = null
    var windLevel: String? = null
    var windDirection: String? = null
    var weatherIcon: Int = 0
    var type: Int = 0
}

class Weather15DayBean {
    var time: String? = null
    var weekDay: String? = null
    var weatherText1: String? = null
    var weatherText2: String? = null
    var tempDay: Int = 0
    var tempNight: Int = 0
    var windLevel: String? = null
    var windDirection: String? = null
    var iconDay: Int = 0
    var iconNight: Int = 0
    var airLevel: String? = null
    var type: Int = 0
}

class AQIBean(var name: String?, var content: String?, var id: Int)

class HealthBean(var title: String?, var category: String?, var resource: Int)

/**
 * value is Any; AirQualityActivity fills it with Int AQI numbers.
 */
class QualityParameterBean(var name: String?, var type: String?, var status: String?, var value: Any)
