package com.cytaria.step.quick.bean

/**
 * Mutable holder of user fields; every amount is kept as a nullable string, and progress is the
 * only Int.
 */
class UserBean {

    var ingot: String? = null
    var progress = 0
    var ingotRMB: String? = null
    var coinRMB: String? = null
    var cash: String? = null
    var cashWithdraw: String? = null
    var todayCoin: String? = null
    var nick: String? = null
    var pic: String? = null
    var coin: String? = null
    /**
     * Unlike the other nullable fields, this one starts as false rather than null.
     */
    var isBindWx: Boolean? = false
    var token: String? = null
    var vipLevel: String? = null
    var checkNick: String? = null
}
