/*
 * Holds one record of an amount, its status, audit times and user details; every field is nullable
 * with a default, so an instance can be built empty and filled field by field.
 */
package com.cytaria.step.quick.bean

/**
 * Int fields default to 0 but accept null, so a zero and an absent value can differ; the generated
 * equals and hashCode compare all twenty fields.
 */
data class WithdrawResult(
        var addIp: String? = null,
        var amount: String? = null,
        var amountType: Int? = 0,
        var appSource: String? = null,
        var applyTime: String? = null,
        var auditTime: String? = null,
        var auditer: String? = null,
        var channel: String? = null,
        var dealWithTime: String? = null,
        var id: Int? = 0,
        var idCardNumber: String? = null,
        var phoneNumber: String? = null,
        var productId: String? = null,
        var realName: String? = null,
        var remark: String? = null,
        var showAmount: String? = null,
        var status: Int? = 0,
        var userId: Int? = 0,
        var userName: String? = null,
        var withdrawalVia: Int? = 0
)
