/*
 * Holds one barrage message. Every field has a default, so an instance can be built with no
 * arguments and filled in by name.
 */
package com.cytaria.step.quick.bean

/**
 * As a data class, equals, hashCode and copy cover all nine constructor fields.
 */
data class BarrageBean(
    /**
     * 弹幕类型
     */
    var barrageType: Int = 0,
    /**
     * 内容
     */
    var barrageValue: String? = null,
    /**
     * 内容类型
     */
    var barrageValueType: Int = 0,
    var isUser:Boolean = false,//是否是自己
    var nick:String? = null,//昵称
    var pic:String? = null,//头像

    var barrageTime:String? = null,//弹幕时间

    /**
     * 这是个表情的路径
     */
    var expressionUrl:String? = null,

    /**
     * 模板类型
     */
    var template: Int = 0
){

}
