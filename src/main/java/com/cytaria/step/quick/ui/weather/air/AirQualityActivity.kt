/*
 * actionStart turns each of its six inputs, any of which may be null, into a JSON string extra,
 * and initView parses them back with the reified extra helper. The headline AQI prefers the hf
 * index, then the moji value, then 0. The trend list uses the hf 24-hour series when it is
 * non-empty and otherwise the moji forecast. That same series supplies the highest and lowest
 * rows. Health rows come from hf indices before moji live indices. The scale list is fixed.
 */
package com.cytaria.step.quick.ui.weather.air

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.ui.weather.adapter.AQIIndexAdapter
import com.cytaria.step.quick.ui.weather.adapter.Aqi24HourAdapter
import com.cytaria.step.quick.ui.weather.adapter.Aqi5DayAdapter
import com.cytaria.step.quick.ui.weather.adapter.HealthParameterAdapter
import com.cytaria.step.quick.ui.weather.adapter.QualityParameterAdapter
import com.cytaria.step.quick.ui.weather.bean.AQIBean
import com.cytaria.step.quick.ui.weather.bean.HFAirqualityBean
import com.cytaria.step.quick.ui.weather.bean.HFAirquality1dayBean
import com.cytaria.step.quick.ui.weather.bean.HFIndicesBean
import com.cytaria.step.quick.ui.weather.bean.HealthBean
import com.cytaria.step.quick.ui.weather.bean.MojiAqiBean
import com.cytaria.step.quick.ui.weather.bean.MojiAqiForecastBean
import com.cytaria.step.quick.ui.weather.bean.MojiLiveIndexBean
import com.cytaria.step.quick.ui.weather.bean.QualityParameterBean
import com.cytaria.step.quick.ui.weather.util.WeatherTools
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Air quality of one place: the AQI now, the last 24 hours (hf) or the 5-day outlook (moji), the
 * current/highest/lowest values, the health indices and the AQI scale.
 */
class AirQualityActivity : BaseActivity() {

    companion object {
        fun actionStart(
            activity: Activity, hfAQI: HFAirqualityBean?, mojiAQI: MojiAqiBean?,
            hf1day: List<HFAirquality1dayBean>?, mojiForecast: List<MojiAqiForecastBean>?,
            hfIndices: List<HFIndicesBean>?, mojiLiveIndex: Map<String, List<MojiLiveIndexBean>>?
        ) {
            // Gson writes a null argument as the string "null", which fromJson reads back as null,
            // so absent data comes back as null.
            val gson = Gson()
            activity.startActivity(Intent(activity, AirQualityActivity::class.java)
                .putExtra("hfAQI", gson.toJson(hfAQI)).putExtra("mojiAQI", gson.toJson(mojiAQI))
                .putExtra("hf1day", gson.toJson(hf1day)).putExtra("mojiForecast", gson.toJson(mojiForecast))
                .putExtra("hfIndices", gson.toJson(hfIndices)).putExtra("mojiLiveIndex", gson.toJson(mojiLiveIndex)))
        }
    }

    /**
     * reified T lets the anonymous TypeToken capture the full generic type, such as
     * List<HFAirquality1dayBean>, so elements come back typed. A missing extra gives a null
     * string, for which Gson returns null.
     */
    private inline fun <reified T> extra(key: String): T? =
        Gson().fromJson<T>(intent.getStringExtra(key), object : TypeToken<T>() {}.type)

    override fun setLayoutId(): Int = R.layout.weather_activity_air_quality

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.ib_air_back).setOnClickListener { finish() }
        val hf1day = extra<List<HFAirquality1dayBean>>("hf1day")
        val mojiForecast = extra<List<MojiAqiForecastBean>>("mojiForecast")
        // An hf bean whose index is null still falls through to moji. A moji value of "85" gives
        // 85, while "85.5" fails toIntOrNull and gives 0.
        val now = extra<HFAirqualityBean>("hfAQI")?.index ?: extra<MojiAqiBean>("mojiAQI")?.value?.toIntOrNull() ?: 0
        findViewById<TextView>(R.id.tv_air_value).text = now.toString()
        findViewById<TextView>(R.id.tv_air_state).text = WeatherTools.getAirQualityText(now)
        findViewById<TextView>(R.id.tv_air_state).setBackgroundResource(WeatherTools.getAqiIndexBg(now))
        findViewById<TextView>(R.id.tv_air_state).setTextColor(WeatherTools.getAqiIndexColor(now))

        val values: List<Int>
        val trend = list(R.id.rv_air_trend, LinearLayoutManager.HORIZONTAL)
        // An empty hf list counts as absent, so the moji forecast is used instead.
        if (!hf1day.isNullOrEmpty()) {
            trend.adapter = Aqi24HourAdapter().apply { setNewInstance(hf1day.toMutableList()) }
            values = hf1day.map { it.index }
        } else {
            trend.adapter = Aqi5DayAdapter().apply { setNewInstance(mojiForecast?.toMutableList()) }
            // A null moji forecast leaves values empty.
            values = mojiForecast?.map { it.value } ?: emptyList()
        }
        list(R.id.rv_air_quality).adapter = QualityParameterAdapter().apply {
            setNewInstance(mutableListOf(
                QualityParameterBean("当前", "AQI", WeatherTools.getAirQualityText(now), now),
                QualityParameterBean("最高", "AQI", WeatherTools.getAirQualityText(values.maxOrNull() ?: now), values.maxOrNull() ?: now),
                QualityParameterBean("最低", "AQI", WeatherTools.getAirQualityText(values.minOrNull() ?: now), values.minOrNull() ?: now)))
        }
        // An hf list that is present but empty still maps to a non-null empty list, so moji live
        // indices are used only when hfIndices is null. From the moji map, only the first
        // non-empty group is shown.
        val health = extra<List<HFIndicesBean>>("hfIndices")?.map { HealthBean(it.name, it.category, R.mipmap.liveicon10) }
            ?: extra<Map<String, List<MojiLiveIndexBean>>>("mojiLiveIndex")?.values?.firstOrNull { it.isNotEmpty() }
                ?.map { HealthBean(it.name, it.status, R.mipmap.liveicon10) }
        list(R.id.rv_air_health).adapter = HealthParameterAdapter().apply { setNewInstance(health?.toMutableList()) }
        list(R.id.rv_air_index).adapter = AQIIndexAdapter().apply {
            // These ranges match the thresholds in WeatherTools.getAirQualityText: up to 50, 100,
            // 150, 200 and 300, then above.
            setNewInstance(mutableListOf(
                AQIBean("优", "0-50", R.drawable.aqi_excellent), AQIBean("良", "51-100", R.drawable.aqi_good),
                AQIBean("轻度污染", "101-150", R.drawable.aqi_light), AQIBean("中度污染", "151-200", R.drawable.aqi_middle),
                AQIBean("重度污染", "201-300", R.drawable.aqi_severity), AQIBean("严重污染", ">300", R.drawable.aqi_great_severity)))
        }
    }

    /**
     * Each list gets its own LinearLayoutManager, vertical unless told otherwise; only the trend
     * list is horizontal.
     */
    private fun list(id: Int, orientation: Int = LinearLayoutManager.VERTICAL): RecyclerView =
        findViewById<RecyclerView>(id).apply { layoutManager = LinearLayoutManager(this@AirQualityActivity, orientation, false) }

    override fun initData() {
    }
}
