/*
 * Carries one barrage entry; itemType is fixed at construction so a multi-item adapter can pick
 * its layout, while other fields stay mutable.
 */
package com.cytaria.step.quick.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class NewBarrageBean(override val itemType: Int) : MultiItemEntity {
    //头像
    var pic: String? = null
    //昵称
    var nick: String? = null
    var barrageValue: String? = null
    //模板
    var template: Int = 0
    //类型
    var barrageValueType: Int = 0
    //自定义表情
    var expressionUrl:String?=null
    //开关
    var isOpen:Boolean=false
}
