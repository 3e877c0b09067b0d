/*
 * Models a coin record response with today's and total counts and a nullable list of entries. Each
 * entry describes one coin change through its amount, channel, target fields and timestamps.
 */
package com.cytaria.step.quick.bean

class HourCoinRecordBean {
    /**
     * list : []
     * todayRobCoin : 0
     * ttlRobCoin : 0
     */
    var todayRobCoin = 0
    var ttlRobCoin = 0
    var list: List<ListBean>? = null

    class ListBean {
        /**
         * addTime : 2021-11-18 21:29:30
         * channel : SeedStepping
         * currentAmonut : 10000
         * id : 6638
         * targetId : 0
         * targetType : 0
         * targetValue : 0
         * updateTime : 2021-11-18 21:29:30
         */
        var addTime: String? = null
        var appSource: String? = null
        var channel: String? = null
        var currentAmonut = 0
        var deviceId: String? = null
        var id = 0

        /**
         * note : 领取步数奖励宝箱金币
         */
        var note: String? = null
        var targetId = 0
        var targetType = 0
        var targetValue = 0
        var uid = 0
        var updateTime: String? = null

        /**
         * The getter only returns the backing field, so this acts as a plain mutable Boolean that
         * starts false.
         */
        var isRed = false
            get() = field
    }
}
