package com.cytaria.step.quick.ui.weather.bean

/**
 * A saved city. cityId 0 means not saved yet; type 1 = hf, 2 = moji icon set.
 */
class AdressManagerBean(var city: String? = null, var code: String? = null) {
    var province: String? = null
    var district: String? = null
    var cityId: Int = 0
    var type: Int = 0
    var iconId: Int = 0
    var weatherRange: String? = null
    var isDefault: Boolean = false
    var isLocation: Boolean = false
    var isCurrentShow: Boolean = false
}

/** A province, city or district of the city table. */
class AdressBean(var name: String? = null, var code: String? = null, var nickname: String? = null)

/** A located city; state 1 = located, 0 = failed. */
class CityBean {
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var code: String? = null
    var state: Int? = null
}

class IpCityBean {
    var cid: String? = null
    var cip: String? = null
    var cname: String? = null
}

/** Weather events on EventBus: "up", "city_select", "city_select_change" ... */
class MessageEvent(val code: Int, val event: String)
