package com.cytaria.step.quick.bean

/**
 * Holds only two nullable strings, both null until assigned.
 */
class WeChatBean {
    var nick: String? = null
    var pic: String? = null
}
