/*
 * Holds a nullable code and event name, both null by default.
 */
package com.cytaria.step.quick.bean

class MessageEvent(
    //标识码
    var code: String? = null,
    //事件名
    var event: String? = null
)
