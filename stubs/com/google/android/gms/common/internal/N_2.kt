// Stand-in for the Play services argument checks.
package com.google.android.gms.common.internal

object N_2 {
    @JvmStatic
    fun <T> h(reference: T?): T = reference ?: throw NullPointerException("null reference")

    @JvmStatic
    fun f(value: String?, message: Any?): String {
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message.toString())
        return value
    }
}
