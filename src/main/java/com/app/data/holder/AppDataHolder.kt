package com.app.data.holder

import com.cytaria.step.quick.bean.UserBean

/**
 * The signed-in user as last fetched from the server, shared by every screen.
 */
class AppDataHolder private constructor() {
    var userBean: UserBean? = null

    companion object {
        private val instance = AppDataHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
