package app.common.base.base.holder

import com.base.lib.app.config.PrivacyAgreement
import com.cytaria.step.quick.util.MmkvUtil

/**
 * The session state that removing the account clears, kept across starts where the app reads it:
 * logged in is the stored token the app signs in with, signed is the agreement the splash asks for.
 */
object SessionConfig {
    fun setLoggedIn(value: Boolean) {
        if (!value) MmkvUtil.set("token", "")
    }

    fun setSigned(value: Boolean) {
        PrivacyAgreement.agreed = value
    }
}
