package com.cytaria.step.quick.bean

/**
 * Three nullable strings whose names match fields in UpdateBean.
 */
class UpdateRequest {
    var configKey: String? = null
    var appSource: String? = null
    var channelName: String? = null
}
