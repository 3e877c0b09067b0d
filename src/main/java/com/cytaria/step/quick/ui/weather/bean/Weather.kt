/*
 * Gson model of a weather reply whose weatherProvider says which of hfData and mojiData to read.
 * The hf tree wraps numbers in small classes (Value, Metric, MinMax) and uses Int icon codes. The
 * moji tree keeps nearly every field as a String that readers must parse. The top-level beans,
 * such as HFAirqualityBean and MojiAqiBean, are also serialized into intent extras by
 * AirQualityActivity. Each class has a no-argument constructor, so keys missing from the JSON
 * leave fields at their null, 0 or "" defaults.
 */
package com.cytaria.step.quick.ui.weather.bean

/**
 * The weather reply: weatherProvider "hf" fills hfData, "moji" fills mojiData.
 */
class Weather {
    var weatherProvider: String? = null
    var hfData: HFDataBean? = null
    var mojiData: MojiDataBean? = null
}

/** "hf" payload; daily and hourly temperatures are in °F, the current one in °C. */
class HFDataBean {
    var airquality: HFAirqualityBean? = null
    var airquality1day: List<HFAirquality1dayBean>? = null
    var indices: List<HFIndicesBean>? = null
    var alerts: List<Alert>? = null
    var currentconditions: List<Current>? = null
    var forecastsDaily: ForecastsDaily? = null
    var forecastsHourly: List<Hourly>? = null

    class Alert { var area: List<Area>? = null }
    class Area { var text: String = "" }
    class Value { var value: Double? = null }
    class Current {
        var weatherIcon: Int = 0
        var weatherText: String? = null
        var localObservationDateTime: String? = null
        var isDayTime: Boolean = false
        var temperature: Metric? = null
    }
    class Metric { var metric: Value? = null }
    class Headline { var text: String? = null }
    class ForecastsDaily {
        var headline: Headline? = null
        var dailyForecasts: List<Daily>? = null
    }
    /**
     * A missing value stays 0.0, which LiveIndexDialog reads as 0 °F and shows as -17°.
     */
    class MinMax { var value: Double = 0.0 }
    class Temperature {
        var minimum: MinMax? = null
        var maximum: MinMax? = null
    }
    class Sun {
        var rise: String? = null
        var set: String? = null
    }
    class Direction { var localized: String? = null }
    class Wind {
        var speed: Value? = null
        var direction: Direction? = null
    }
    class DayNight {
        var icon: Int? = null
        var iconPhrase: String? = null
        var wind: Wind? = null
    }
    class AirAndPollen { var value: Int = 0 }
    class Daily {
        var date: String? = null
        var temperature: Temperature? = null
        var sun: Sun? = null
        var day: DayNight? = null
        var night: DayNight? = null
        var airAndPollen: List<AirAndPollen>? = null
    }
    class Hourly {
        var dateTime: String? = null
        var temperature: Value? = null
        var iconPhrase: String? = null
        var weatherIcon: Int = 0
        var wind: Wind? = null
    }
}

/**
 * Nullable so that AirQualityActivity can fall back to the moji value when no index is given.
 */
class HFAirqualityBean { var index: Int? = null }

class HFAirquality1dayBean {
    var date: String? = null
    /**
     * A missing index stays 0 and counts as an AQI of 0 in the highest and lowest rows.
     */
    var index: Int = 0
}

class HFIndicesBean {
    var id: Int = 0
    var name: String? = null
    var category: String? = null
    var text: String? = null
    var localDateTime: String? = null
}

/** "moji" payload; forecast and aqiForecast start with yesterday. */
class MojiDataBean {
    var aqi: MojiAqiBean? = null
    var aqiForecast: List<MojiAqiForecastBean>? = null
    var alert: List<Alert>? = null
    var condition: Condition? = null
    var forecast: List<Forecast>? = null
    var hourly: List<Hourly>? = null
    /**
     * AirQualityActivity shows only the first group in this map that is not empty.
     */
    var liveIndex: Map<String, List<MojiLiveIndexBean>>? = null

    class Alert { var content: String? = null }
    class Condition {
        /**
         * Condition ids here are Strings, while WeatherTools.getMojiWeatherIcon takes an Int, so
         * they must be converted before mapping.
         */
        var icon: String? = null
        var temp: String? = null
        var condition: String? = null
        var sunRise: String? = null
        var sunSet: String? = null
        var updatetime: String? = null
        var tips: String? = null
    }
    class Forecast {
        var predictDate: String? = null
        var conditionDay: String? = null
        var conditionNight: String? = null
        var conditionIdDay: String? = null
        var conditionIdNight: String? = null
        var tempDay: String? = null
        var tempNight: String? = null
        var windLevelDay: String? = null
        var windDirDay: String? = null
    }
    class Hourly {
        var hour: String? = null
        var temp: String? = null
        var condition: String? = null
        var windlevel: String? = null
        var windDir: String? = null
        var iconDay: String? = null
        var iconNight: String? = null
        var updatetime: String? = null
    }
}

/**
 * Kept as a String; AirQualityActivity parses it with toIntOrNull, so a non-integer value shows as
 * 0.
 */
class MojiAqiBean { var value: String? = null }

class MojiAqiForecastBean {
    var date: String? = null
    var value: Int = 0
}

class MojiLiveIndexBean {
    var code: Int = 0
    var name: String? = null
    var status: String? = null
    var desc: String? = null
}
