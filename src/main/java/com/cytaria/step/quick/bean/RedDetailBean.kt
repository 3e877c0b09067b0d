/*
 * Mutable holder with no logic of its own; the four step awards and allAward are Long, while the
 * other numbers are Int.
 */
package com.cytaria.step.quick.bean

class RedDetailBean {
    var currDay: String? = null
    var checkInAward = 0
    var firstAward = 0
    var stepAward1 = 0L
    var stepAward2 = 0L
    var stepAward3 = 0L
    var stepAward4 = 0L
    var stepAwardCount = 0
    var stepAwardMaxCount = 0
    var allAward = 0L
    var allAwardCount = 0
    var allAwardMaxCount = 0
    var awardCashStart: String? = null
}
