package com.cytaria.step.quick.http

import java.security.MessageDigest

/**
 * Signs a reward request: lowercase hex SHA-256 of the signed text and the salt the server shares.
 */
object RewardSign {
    private const val SALT = "quick-step-salt"

    @JvmStatic
    fun getValue(text: String): String =
        MessageDigest.getInstance("SHA-256").digest((text + SALT).toByteArray())
            .joinToString("") { "%02x".format(it) }
}
