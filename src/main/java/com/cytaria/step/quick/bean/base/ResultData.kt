/*
 * Represents an outcome as a success carrying data, a failure carrying an exception, or a failure
 * carrying only a message.
 */
package com.cytaria.step.quick.bean.base

sealed class ResultData<out T : Any> {
    /**
     * ErrorMessage prints its raw message without a label.
     */
    override fun toString(): String = when (this) {
        is Success -> "Success[data=$data]"
        is Error -> "Error[exception=$exception]"
        is ErrorMessage -> message
    }

    data class Success<out T : Any>(val data: T) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
    data class ErrorMessage(val message: String) : ResultData<Nothing>()
}
