/*
 * Wraps the default MMKV instance with typed reads and writes. kv is fetched on each use, so MMKV
 * must be initialised before any call.
 */
package com.cytaria.step.quick.util

import com.tencent.mmkv.MMKV

/**
 * The app's key-value store on the default MMKV instance. Absent keys read as 0, false or "".
 */
object MmkvUtil {
    private val kv: MMKV get() = MMKV.defaultMMKV()

    fun set(key: String, value: Any?) {
        // A null value deletes the key. Types other than Int, Long and Boolean are stored as their
        // toString text, so read them back with getString.
        when (value) {
            null -> kv.removeValueForKey(key)
            is Int -> kv.encode(key, value)
            is Long -> kv.encode(key, value)
            is Boolean -> kv.encode(key, value)
            else -> kv.encode(key, value.toString())
        }
    }

    fun setInt(key: String, value: Int) = kv.encode(key, value)

    fun getInt(key: String, def: Int = 0): Int = kv.decodeInt(key, def)

    fun getLong(key: String, def: Long = 0L): Long = kv.decodeLong(key, def)

    fun getString(key: String): String = kv.decodeString(key, "") ?: ""

    fun getBoolean(key: String, def: Boolean = false): Boolean = kv.decodeBool(key, def)
}
