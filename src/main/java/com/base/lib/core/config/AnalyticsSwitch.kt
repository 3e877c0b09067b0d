package com.base.lib.core.config

import com.base.lib.app.config.PrivacyAgreement

/**
 * Analytics may start only once the user has agreed to the privacy policy.
 */
object AnalyticsSwitch {
    fun isEnabled(): Boolean = PrivacyAgreement.agreed
}
