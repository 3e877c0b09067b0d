package com.cytaria.step.quick.bean

/**
 * Mutable holder: amount and applyTime are strings, and withdrawalVia is an int defaulting to
 * zero.
 */
class WithdrawBean {
    var amount: String? = null
    var withdrawalVia = 0
    var applyTime: String? = null
}
