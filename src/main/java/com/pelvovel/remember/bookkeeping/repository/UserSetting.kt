/*
 * Remembers the book and capital ids chosen for the last entry.
 */
package com.pelvovel.remember.bookkeeping.repository

data class UserSetting(
    /**
     * 上次记账使用的账本id
     */
    var bookId: String = "",

    /**
     * 上次记账使用的资金id
     */
    var capitalId: String = ""
)
