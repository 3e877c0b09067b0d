package com.cytaria.step.quick.bean

//成语题答案类
class IdiomsAnswer(

    var value:String? = null,

    /**
     * 是否正确答案
     */
    var isAnswer: Boolean? = false
)
