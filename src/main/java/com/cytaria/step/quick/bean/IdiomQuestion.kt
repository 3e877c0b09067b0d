/*
 * Describes one idiom question as a mutable data class with word lists and Int positions, which
 * default to null and 0.
 */
package com.cytaria.step.quick.bean

data class IdiomQuestion(
    /**
     * 第一个成语的解释集合
     */
    var answerList : List<String>? = null,
    /**
     * 正确答案的位置
     */
    var answerPos : Int = 0,
    /**
     * 第一个要成组的词语的集合
     */
    var firstIdiom : List<String>? = null,
    var firstPos : Int = 0,
    /**
     * 第二个要成组的词语的集合
     */
    var secondIdiom : List<String>? = null,
    var secondPos : Int = 0
)
