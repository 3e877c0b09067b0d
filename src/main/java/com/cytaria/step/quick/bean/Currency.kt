/*
 * Models a response envelope whose data list carries currency entries. Both levels implement
 * Serializable, so they can go through Java serialization.
 */
package com.cytaria.step.quick.bean

import java.io.Serializable

class Currency : Serializable {
    /**
     * code : 0
     * message : null
     * obj : null
     */
    var code: Int? = null
    var message: String? = null
    var obj: Any? = null
    /**
     * Stays null until a caller sets it.
     */
    var data: List<DataDTO>? = null

    class DataDTO : Serializable {
        /**
         * currency : 人民币
         * currencyName : RMB
         */
        var currency: String? = null
        var currencyName: String? = null
        var flagIcon: String? = null

    }
}
