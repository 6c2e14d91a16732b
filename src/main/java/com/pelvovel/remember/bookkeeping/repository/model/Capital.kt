/*
 * Holds an account's fields, each with a default. EMPTY is a named placeholder for "no account",
 * and COMPAT_EMPTY uses all defaults.
 */
package com.pelvovel.remember.bookkeeping.repository.model

data class Capital(
    val id: String = "",
    val name: String = "",
    val icon: String = "",
    val balance: Int = 0,
    val creditLimit: Int? = null,
    val cardNo: String = "",
    val type: Int = 0,
) {

    companion object {
        val EMPTY = Capital(name = "无账户")

        val COMPAT_EMPTY = Capital()
    }

}
