package com.cytaria.step.quick.http

/**
 * The server's reply: code 200 is success, any other code carries the reason in message.
 */
data class HttpResult<T>(val code: Int, val message: String?, val data: T)
