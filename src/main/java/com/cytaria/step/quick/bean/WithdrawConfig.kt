package com.cytaria.step.quick.bean

/**
 * Every property has a default, so this can be built with no arguments; most amounts and counts
 * are nullable strings rather than numbers.
 */
data class WithdrawConfig (
    //提现配置
    var amountList:List<Amount>?= null,
    //元宝提现配置
    var ingotAmountList:List<String>?= null,
    //预估提现上限
    var cashWithdraw:String?=null,
    //提现金额
    var cash:String?=null,
    //金币数量
    var coin:String?=null,
    //金币兑换人民币
    var coinRMB:String?=null,
    //签到天数
    var days:String?=null,
    //元宝数量
    var ingot:String?=null,
    //元宝兑换
    var ingotRMB:String?=null,
    //是否已经绑定微信
    var isBindWx:Boolean = false,
    //已赚金币
    var progress:Int? = 0,
    //今日获得金币
    var todayCoin:String?=null,
    //vip等级
    var vipLevel:String?=null,
    //是否可提现
    var withdrawCountApp:String?=null,
    //微信——头像连接
    var pic:String?=null,
    //微信——昵称
    var nick:String?=null
)
