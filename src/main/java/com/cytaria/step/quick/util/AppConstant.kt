package com.cytaria.step.quick.util

/**
 * App-wide values kept while the app runs: weatherType is the provider of the last weather shown
 * (0 = hf, 1 = moji).
 */
class AppConstant private constructor() {
    var weatherType: Int = 0

    companion object {
        private val instance = AppConstant()

        @JvmStatic
        fun getInstance(): AppConstant = instance
    }
}
