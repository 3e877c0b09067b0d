/*
 * Every instance starts as index 7, rewardInt 1 and coin 666.
 */
package com.cytaria.step.quick.bean

class HourCoinRewardBean {
    /**
     * index : 7
     * rewardInt : 1
     * coin : 666
     */
    var index: Int
    var rewardInt: Int
    var coin: Int

    /**
     * The properties have no initializers, so this block must assign all three.
     */
    init {
        index = 7
        rewardInt = 1
        coin = 666
    }
}
