/*
 * Holds a protocol link with its source, channel and type.
 */
package com.cytaria.step.quick.bean

class AgreementConfigZs {
    var protocolUrl: String? = null
    var appSource: String? = null
    var channel: String? = null
    var protocolType: Int? = null
}
