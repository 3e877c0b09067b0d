package com.cytaria.step.quick.bean

/**
 * Mutable holder of a token and flag fields; every int defaults to zero.
 */
class TokenBean {
    var token: String? = null
    var isVip = 0
    var vipEndTime: String? = null
    var isBoundPhone = 0
    var isNewbieGuide = 0
    var wxNumber: String? = null
    var useDays = 0
}
