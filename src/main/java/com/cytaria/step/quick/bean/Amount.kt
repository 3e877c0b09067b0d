/*
 * Pairs a product id with its amount and a status flag.
 */
package com.cytaria.step.quick.bean

data class Amount(
    var productId: String?=null,
    var amount: String?=null,
    var isStatus: Boolean=false
)
