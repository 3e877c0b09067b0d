/*
 * Data class with six mutable fields; its ints default to zero and its strings to null.
 */
package com.cytaria.step.quick.bean

data class QuestionRank(
    var award: Int = 0,
    var dateStr: String? = null,
    var nick: String? = null,
    var pic: String? = null,
    var score: Int = 0,
    var scoreRank: Int = 0
)
