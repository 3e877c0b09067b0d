package com.cytaria.step.quick.bean

/**
 * Mutable holder of one nullable string and two counts defaulting to zero.
 */
class TurnDetailBean {
    var turntableAwardBox: String? = null
    var turntableCount = 0
    var turntableMaxCount = 0
}
