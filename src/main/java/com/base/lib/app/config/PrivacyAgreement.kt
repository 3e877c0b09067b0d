package com.base.lib.app.config

import com.cytaria.step.quick.util.MmkvUtil

/**
 * Whether the user has agreed to the user agreement and privacy policy; kept across starts.
 */
object PrivacyAgreement {
    var agreed: Boolean
        get() = MmkvUtil.getBoolean("agreed")
        set(value) = MmkvUtil.set("agreed", value)
}
