package com.cytaria.step.quick.bean

/**
 * Mutable holder of nine nullable strings and four ints defaulting to zero, with no logic of its
 * own.
 */
class UpdateBean {

    var id = 0
    var configKey: String? = null
    var configValue: String? = null
    var name: String? = null
    var remark: String? = null
    var lastValues: String? = null
    var deleted = 0
    /**
     * Times stay as raw strings; nothing here parses them.
     */
    var updateTime: String? = null
    var createTime: String? = null
    var type = 0
    var status = 0
    var channelName: String? = null
    var appSource: String? = null
}
