package com.cytaria.step.quick.ui.weather.util

import android.text.TextUtils
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.ui.weather.bean.AdressBean
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.CityBean
import com.cytaria.step.quick.util.MmkvUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Saved cities (at most 10, kept in MmkvUtil as JSON, in display order) and the city table
 * shipped in assets/city.json (provinces → cities → districts, plus the hot city codes).
 */
object WTCityUtils {
    private const val KEY = "weather_select_citys"
    private const val MAX = 10

    private class Node {
        var name: String? = null
        var code: String? = null
        var nickname: String? = null
        var sub: List<Node>? = null
    }

    private class Table {
        var hot: List<String>? = null
        var provinces: List<Node>? = null
    }

    private val table: Table by lazy {
        MApplication.application.assets.open("city.json").reader().use { Gson().fromJson(it, Table::class.java) }
    }

    private fun bean(n: Node) = AdressBean(n.name, n.code, n.nickname)

    val province: List<AdressBean>
        get() = table.provinces!!.map { bean(it) }.toMutableList()

    fun getCitys(code: String): List<AdressBean> =
        table.provinces!!.find { it.code == code }?.sub.orEmpty().map { bean(it) }.toMutableList()

    fun getDistricts(code: String): List<AdressBean> =
        table.provinces!!.flatMap { it.sub.orEmpty() }.find { it.code == code }?.sub.orEmpty().map { bean(it) }.toMutableList()

    val hotCites: MutableList<AdressManagerBean>?
        get() = table.hot?.mapNotNull { code ->
            table.provinces!!.firstNotNullOfOrNull { p ->
                p.sub?.find { it.code == code }?.let { AdressManagerBean(it.name, it.code).apply { province = p.name } }
            }
        }?.toMutableList()

    /** Name of the city (or district) with this code in the table. */
    fun findCityById(cid: String?): String? {
        for (p in table.provinces!!) for (c in p.sub.orEmpty()) {
            if (c.code == cid) return c.name
            c.sub?.find { it.code == cid }?.let { return it.name }
        }
        return null
    }

    /** Name of the saved city with this code, null when it is not saved. */
    fun findCityManagerById(code: String?): String? =
        getSelectCitys().find { TextUtils.equals(it.code, code) }?.let { it.district ?: it.city }

    fun getSelectCitys(): MutableList<AdressManagerBean> {
        val json = MmkvUtil.getString(KEY)
        if (json.isEmpty()) return mutableListOf()
        return Gson().fromJson(json, object : TypeToken<MutableList<AdressManagerBean>>() {}.type)
    }

    fun setCitys(citys: MutableList<AdressManagerBean>) {
        MmkvUtil.set(KEY, Gson().toJson(citys))
    }

    /** Saves a new city (no duplicate code, at most 10); the first one becomes the default. */
    fun insertCity(bean: AdressManagerBean): Boolean {
        val citys = getSelectCitys()
        if (citys.size >= MAX || citys.any { TextUtils.equals(it.code, bean.code) }) return false
        bean.cityId = (citys.maxOfOrNull { it.cityId } ?: 0) + 1
        bean.isDefault = citys.none { it.isDefault }
        citys.add(bean)
        setCitys(citys)
        return true
    }

    fun deleteCity(bean: AdressManagerBean): Boolean {
        val citys = getSelectCitys()
        val removed = citys.removeAll { it.cityId == bean.cityId }
        if (removed) setCitys(citys)
        return removed
    }

    /** Makes this city the default one. */
    fun updateCity(bean: AdressManagerBean): Boolean {
        val citys = getSelectCitys()
        if (citys.none { it.cityId == bean.cityId }) return false
        citys.forEach { it.isDefault = it.cityId == bean.cityId }
        setCitys(citys)
        return true
    }

    /** Stores the weather shown for this city; isCurrentShow marks it as the city on screen. */
    fun updateCityBean(bean: AdressManagerBean, isCurrentShow: Boolean) {
        val citys = getSelectCitys()
        citys.find { it.cityId == bean.cityId }?.apply {
            type = bean.type
            iconId = bean.iconId
            weatherRange = bean.weatherRange
        }
        if (isCurrentShow) citys.forEach { it.isCurrentShow = it.cityId == bean.cityId }
        setCitys(citys)
    }

    /**
     * Keeps the located city as the first row. Returns 1 when that row was added or changed.
     */
    fun updateLocation(cityBean: CityBean): Int {
        val citys = getSelectCitys()
        var location = citys.find { it.isLocation } ?: citys.find { TextUtils.equals(it.code, cityBean.code) }
        if (location != null && location.isLocation && TextUtils.equals(location.code, cityBean.code)) return 0
        if (location == null) {
            if (citys.size >= MAX) return 0
            location = AdressManagerBean()
            location.cityId = (citys.maxOfOrNull { it.cityId } ?: 0) + 1
            location.isDefault = citys.none { it.isDefault }
        }
        citys.remove(location)
        citys.removeAll { TextUtils.equals(it.code, cityBean.code) }
        location.province = cityBean.province
        location.city = cityBean.city
        location.district = cityBean.district
        location.code = cityBean.code
        location.isLocation = true
        citys.add(0, location)
        setCitys(citys)
        return 1
    }
}
