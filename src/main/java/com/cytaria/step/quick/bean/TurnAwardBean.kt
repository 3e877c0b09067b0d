package com.cytaria.step.quick.bean

/**
 * One prize of the lucky wheel; v is its weight out of 100.
 */
data class TurnAwardBean(var id: Int = 0, var title: String? = null, var v: Int = 0)
