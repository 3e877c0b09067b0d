/*
 * Groups barrage entries under a type, together with a token.
 */
package com.cytaria.step.quick.bean

data class Barrage(
    var barrageType: String? = null,
    var dataList: MutableList<BarrageBean>?=null,
    var token: String? = null
)
