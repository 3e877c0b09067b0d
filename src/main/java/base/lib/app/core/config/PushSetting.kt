package base.lib.app.core.config

import com.cytaria.step.quick.util.MmkvUtil

/**
 * Whether the user wants push messages (the Mine tab's switch); kept across starts.
 */
object PushSetting {
    var isPushEnabled: Boolean
        get() = MmkvUtil.getBoolean("push_enabled")
        set(value) = MmkvUtil.set("push_enabled", value)
}
