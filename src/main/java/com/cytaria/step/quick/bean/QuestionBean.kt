/*
 * Holds one question or answer text; isAnswerPosition defaults to false.
 */
package com.cytaria.step.quick.bean

class QuestionBean(
    //题库ID
    var id : Int = 0,
    //题目或答案内容
    var data : String ? = null,
    //是否为答案所在位置
    var isAnswerPosition : Boolean = false
)
