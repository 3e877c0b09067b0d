package com.cytaria.step.quick.ui.weather

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.weather.adapter.LiveIndexAdapter
import com.cytaria.step.quick.ui.weather.adapter.WKWeather15DayAdapter
import com.cytaria.step.quick.ui.weather.adapter.Weather24HourAdapter
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.HFAirqualityBean
import com.cytaria.step.quick.ui.weather.bean.HFDataBean
import com.cytaria.step.quick.ui.weather.bean.HFIndicesBean
import com.cytaria.step.quick.ui.weather.bean.LiveIndexBean
import com.cytaria.step.quick.ui.weather.bean.MojiAqiBean
import com.cytaria.step.quick.ui.weather.bean.MojiDataBean
import com.cytaria.step.quick.ui.weather.bean.MojiLiveIndexBean
import com.cytaria.step.quick.ui.weather.bean.Weather15DayBean
import com.cytaria.step.quick.ui.weather.bean.Weather24HBean
import com.cytaria.step.quick.ui.weather.dialog.LiveIndexDialog
import com.cytaria.step.quick.ui.weather.dialog.LoadingDialog
import com.cytaria.step.quick.ui.weather.util.WTDateUtils
import com.cytaria.step.quick.vm.WeatherViewModel
import java.util.Date

import u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72

class WeatherFragment : BaseVMFragment<WeatherViewModel>() {

    private var type = 0
    private var isInitView = false
    private var isVisibleToUser = false

    //24小时天气数据
    private var weather24h: MutableList<Weather24HBean>? = null

    //天气指数数据
    private var liveIndexData: MutableList<LiveIndexBean>? = null

    private var weather15Day: MutableList<Weather15DayBean>? = null
    private var weather15DayList: MutableList<Weather15DayBean>? = null
    private var weather15dayAdapter: WKWeather15DayAdapter? = null

    //地址管理实体
    private var addressManagerBean: AdressManagerBean? = null
    private var hfData: HFDataBean? = null
    private var hfAQI: HFAirqualityBean? = null
    private var mojiAQI: MojiAqiBean? = null
    private var mojiData: MojiDataBean? = null


    private var isrefresh: Boolean = false


    /**
     * Adds an index only when its local date is today, so earlier or later days in the response
     * never reach the grid. Nothing is added while liveIndexData is null.
     */
    private fun addData(indicesBean: HFIndicesBean, name: Int) {
        // The XXX pattern expects an ISO offset such as +08:00 on localDateTime.
        val date = WTDateUtils.strToDate(indicesBean.localDateTime, "yyyy-MM-dd'T'HH:mm:ssXXX")
        val s = WTDateUtils.dateToStr(date, "yyyy-MM-dd")
        val s1: String = WTDateUtils.dateToStr(Date(), "yyyy-MM-dd")
        // Both dates are compared as yyyy-MM-dd strings, so the time of day is ignored.
        if (s1 == s) {
            liveIndexData?.add(
                LiveIndexBean(
                    indicesBean.name,
                    indicesBean.category,
                    name,
                    indicesBean.text,
                )
            )
        }
    }

    /**
     * Unlike addData, this has no date filter; every entry passed in is shown.
     */
    private fun addMojiData(indicesBean: MojiLiveIndexBean, name: Int) {
        liveIndexData?.add(
            LiveIndexBean(
                indicesBean.name,
                indicesBean.status,
                name,
                indicesBean.desc
            )
        )
    }

    /**
     * Builds a new adapter on every call, so repeated refreshes replace the list rather than
     * append to it. requireView() throws if the fragment has no view yet.
     */
    private fun get24HourWeather() {
        val adapter1 = Weather24HourAdapter()
        val layoutManager1 = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_home_24h).layoutManager = layoutManager1
        requireView().findViewById<RecyclerView>(R.id.rv_home_24h).adapter = adapter1
        adapter1.setNewInstance(weather24h)
    }
    private fun getTodayAir(cIntroduction: String, cAir: Int) {
        val tv_today_air = requireView().findViewById<TextView>(R.id.tv_today_air)
        u9b1au9b1au9dd9u8c9cu7c72.蠶鱅鼕(tv_today_air, cAir)
    }

    private fun getCityWeatherAir(cIntroduction: String, color: Int, index: Int) {
        requireView().findViewById<TextView>(R.id.tv_city_weather_air).text = cIntroduction
        u9b1au9b1au9dd9u8c9cu7c72.鬚鬚鷙貜籲(requireView().findViewById<TextView>(R.id.tv_city_weather_air), color)
        u9b1au9b1au9dd9u8c9cu7c72.糴蠶竈颱癵籲鼕癵簾(requireView().findViewById<TextView>(R.id.tv_city_weather_air), color)
    }

    private fun getLiveIndex() {
        // Four columns; items wrap into further rows.
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).layoutManager =
            GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        val liveIndexAdapter = LiveIndexAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).adapter =
            liveIndexAdapter
        liveIndexAdapter.setNewInstance(liveIndexData)
        liveIndexAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                // position indexes liveIndexData, so this list must stay the same instance handed
                // to the adapter. The place name falls back from district to city to province,
                // skipping empty values.
                LiveIndexDialog(
                    requireActivity(),
                    if (!TextUtils.isEmpty(district)) district else if (!TextUtils.isEmpty(city)) city else province,
                    liveIndexData?.get(position), hfData?.forecastsDaily?.dailyForecasts,
                    mojiData?.forecast
                ).show()
            }
        })
    }


    private var isSetObserver = false

    private fun getTodayWeather(text: String) {
        requireView().findViewById<TextView>(R.id.tv_today_weather).text = text
    }
    private fun getTodayWeatherIcon(drawable: Int) {
        requireView().findViewById<ImageView>(R.id.iv_today_weather).setImageResource(drawable)
    }

    private fun getTodayTem(text: String) {
        requireView().findViewById<TextView>(R.id.tv_today_tem).text = text
    }

    private fun getTem(text: String) {
        requireView().findViewById<TextView>(R.id.tv_city_weather_tem).text = text

    }

    companion object {
        const val TYPE_DEFAULT: Int = 1
        const val TYPE_SELECT: Int = 2
    }

    var province = ""
    var city = ""
    var district = ""

    private var loadingDialog: LoadingDialog? = null

    //type 为弹出框标识
    private fun getData(type: Boolean? = false) {
        // The default is false, but passing null explicitly throws here. The loading dialog
        // appears only when requested and the fragment is visible.
        if (type!! && isVisibleToUser) {
            loadingDialog = LoadingDialog(requireActivity())
            loadingDialog?.show()
        }
        // The parameters are form-encoded, not sent as JSON.
        val headers: MutableMap<String, Any> = mutableMapOf()
        headers["Content-Type"] = "application/x-www-form-urlencoded"

        val requestParam: MutableMap<String, Any> = mutableMapOf()
        requestParam["province"] = province
        requestParam["city"] = city
        // The district goes out under the key "area". Unset fields are sent as empty strings.
        requestParam["area"] = district
        mViewModel.getWeatherInfo(headers, requestParam)
    }

}
