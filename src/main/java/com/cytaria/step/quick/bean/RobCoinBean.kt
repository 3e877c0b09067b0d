package com.cytaria.step.quick.bean

/**
 * Mutable holder whose two int fields both default to one, not zero.
 */
class RobCoinBean {
    var index = 1
    var rabStatus = 1
    var hhMMStr: String? = null
}
