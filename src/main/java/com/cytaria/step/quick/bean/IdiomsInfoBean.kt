/*
 * Holds an idiom word list, an answer list and a position that starts at 0.
 */
package com.cytaria.step.quick.bean

class IdiomsInfoBean {
    var idiom : List<String>? = null
    var answerLst : List<String>? = null
    var position : Int = 0
}
