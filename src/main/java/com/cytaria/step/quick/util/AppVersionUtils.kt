package com.cytaria.step.quick.util

/**
 * Version names compared part by part as numbers ("1.2.10" is newer than "1.2.9").
 */
object AppVersionUtils {
    /** True when the server's version is newer than the installed one. */
    fun hasUpdate(current: String?, server: String): Boolean {
        val cur = current.orEmpty().split(".").map { it.trim().toIntOrNull() ?: 0 }
        val new = server.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(cur.size, new.size)) {
            val c = cur.getOrElse(i) { 0 }
            val n = new.getOrElse(i) { 0 }
            if (n != c) return n > c
        }
        return false
    }
}
