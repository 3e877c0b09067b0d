package com.cytaria.step.quick.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * itemType is fixed at construction and overrides the member of MultiItemEntity, while the other
 * fields stay mutable.
 */
class IdiomsBean(override val itemType: Int) : MultiItemEntity{
    /**
     * 弹幕类型
     */
    var barrageType: Int = 0
    /**
     * 内容
     */
    var barrageValue: String? = null
    /**
     * 内容类型
     */
    var barrageValueType: Int = 0
    var isUser:Boolean = false//是否是自己
    var nick:String? = null //昵称
    var pic:String? = null //头像
    var isReaOpen:Boolean = false

    /**
     * 选项是否是答案
     */
    var isAnswer:Boolean = false
}
