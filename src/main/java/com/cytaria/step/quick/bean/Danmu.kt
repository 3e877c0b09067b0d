/*
 * Pairs a nullable image URL string with nullable text.
 */
package com.cytaria.step.quick.bean

class Danmu(
    var touxiangurl: String? = null, var text: String? = null
) {
}
