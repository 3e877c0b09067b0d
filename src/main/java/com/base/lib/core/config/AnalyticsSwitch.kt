package com.base.lib.core.config

import com.base.lib.app.config.AppDataHolder

/**
 * Analytics may start only once the user has agreed to the privacy policy.
 */
object AnalyticsSwitch {
    fun isEnabled(): Boolean = AppDataHolder.agreed
}
