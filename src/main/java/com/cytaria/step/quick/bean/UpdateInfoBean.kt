package com.cytaria.step.quick.bean

/**
 * Mutable holder of four nullable strings; mustUpdate is a string, not a Boolean.
 */
class UpdateInfoBean {
    var versionId: String? = null
    var mustUpdate: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
}
