package app.common.base.base.holder

import com.cytaria.step.quick.util.MmkvUtil

/**
 * The session flags that removing the account clears; kept across starts.
 */
object SessionConfig {
    fun setLoggedIn(value: Boolean) = MmkvUtil.set("session_logged_in", value)

    fun setSigned(value: Boolean) = MmkvUtil.set("session_signed", value)
}
