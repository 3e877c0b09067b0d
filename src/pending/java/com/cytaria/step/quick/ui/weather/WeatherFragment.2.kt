package com.cytaria.step.quick.ui.weather

import android.view.View
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.cytaria.step.quick.util.ToastUtils
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.vm.WeatherViewModel
import kotlinx.android.synthetic.main.fragment_weather.*

class WeatherFragment : BaseVMFragment<WeatherViewModel>() {


    /**
     * 管理城市bean
     */
    var addressManagerBean: AdressManagerBean? = null

    var isrefresh = false


    /**
     * 初始化
     * @param isRefresh Boolean? 是否刷新
     */
    private fun init(isRefresh: Boolean? = false) {
        // Network is checked before the city, so with no connection the network error page shows
        // even when a city is managed.
        if (!isInternetAvailable()) {//判断网络异常
            refreshLayout.visibility = View.GONE
            ll_net_error.visibility = View.VISIBLE
            ll_net_error.setBackgroundResource(R.mipmap.bg)
            iv_error.setImageResource(R.mipmap.icon_net_error)
            tv_try_again.visibility = View.VISIBLE
            tv_net_error.text = "当前网络不可用 试试看刷新页面"
            ToastUtils.showLong("网络不可用")
        } else {
            //判断是否有管理城市
            if (addressManagerBean == null) {
                refreshLayout.visibility = View.GONE
                ll_net_error.visibility = View.VISIBLE
                ll_net_error.setBackgroundResource(R.mipmap.bgempty)
                iv_error.setImageResource(R.mipmap.icon_zwcs)
                tv_net_error.text = "点击左上角添加城市吧～"
                // Retry is hidden on the empty page because reloading cannot help until a city is
                // added.
                tv_try_again.visibility = View.GONE
            } else {
                // An earlier call may have left the error page showing, so content is restored
                // before loading.
                refreshLayout.visibility = View.VISIBLE
                ll_net_error.visibility = View.GONE
                tv_try_again.visibility = View.VISIBLE
                // Data is fetched only when online and a city is managed.
                getData(isRefresh)
            }
        }
    }

    /**
     * 隐藏指示器、页面和资讯区域
     */
    private fun showOrHide() {
        magic_indicator.visibility = View.GONE
        view_pager.visibility = View.GONE
        rl_zx.visibility = View.GONE
    }


    /**
     * 更新当前位的bean对象
     */
    private fun updateCityWeather(type: Int, resIcon: Int, temperature: String) {
        // With no managed city, these safe calls do nothing and nothing is saved.
        addressManagerBean?.type = type
        addressManagerBean?.iconId = resIcon
        addressManagerBean?.weatherRange = temperature
        // The same bean, now holding the new type, icon and range, is handed to WTCityUtils for
        // storage.
        addressManagerBean?.let { WTCityUtils.updateCityBean(it,false) }
    }

    /**
     * 更新天气气候
     */
    private fun getWeatherText(weatherStatus: String) {
        tv_city_weather_text.text = weatherStatus
    }


    /**
     * 头条预警
     */

    private fun getTs(warningInfo: String) {
        tv_headline.text = warningInfo
    }

    /**
     * 天气更新时间
     */

    private fun getWeatherMessageTime(updateTime: String) {
        tv_city_weather_message_time.text = updateTime
    }

    /**
     * tomorrow 的 天气
     */
    private fun getTomorrowWeather(weatherStatus: String) {
        tv_tomorrow_weather.text = weatherStatus
    }


    private fun getTomorrowWeatherIcon(resId: Int) {
        iv_tomorrow_weather.setImageResource(resId)
    }

    /**
     * tomorrow 的 空气质量颜色
     */
    private fun getTomorrowAir(air: String, color: Int) {
        tv_tomorrow_air.setTextColor(color)
    }

    /**
     * tomorrow 的 温度
     */
    private fun getTomorrowTem(aqi: String) {
        tv_tomorrow_tem.text = aqi
    }

    /**
     * 日出
     */

    private fun sunRise(sunrise: String) {
        tv_sunrise_time.text = sunrise
    }

    /**
     * 日落
     */

    private fun sunSet(sunset: String) {
        tv_sunset_time.text = sunset
    }


}
