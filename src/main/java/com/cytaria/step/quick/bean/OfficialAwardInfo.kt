package com.cytaria.step.quick.bean

/**
 *    desc   : 官职整体信息
 */
data class OfficialAwardInfo(
    //当前分数
    var currScore : Int = 0,
    //官职题目
    var idiomQuestionList : List<IdiomQuestion> ? = null,
    //上次分数
    var lastScore : Int = 0,
    var lastUpScore : Int = 0,
    //官职列表
    var officialInfo : List<OfficialInfo>? = null,
    //官职等级
    var officialLevel : Int = 0,
    //官职名字
    var officialName : String ? = null,
    //下一个官职名字
    var nextOfficialName:String ? = null,
    //下一个官职等级
    var nextOfficialLevel : Int = 0,
)
