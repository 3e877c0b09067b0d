package com.cytaria.step.quick.bean

/**
 *    desc   : 成语问题选项
 */
class IdiomsQuestionBean(
    var data : String ? = null,
    var isAnswer : Boolean = false
)
