package com.cytaria.step.quick.bean

/**
 *    desc   : 官职信息对象
 */
data class OfficialInfo(
    //是否激活
    var active : Boolean = false,
    //激活日期
    var awardDateTime:String ? = null,
    //官员等级
    var level:Int = 0,
    //官员等级名称
    var levelName:String ?= null,
    //对应的分数
    var score :Int = 0,
)
