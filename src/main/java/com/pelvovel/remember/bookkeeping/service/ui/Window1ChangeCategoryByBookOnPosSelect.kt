/*
 * Singleton page-position handler for BookkeepingTransactionWindow1 whose body is empty.
 */
package com.pelvovel.remember.bookkeeping.service.ui

/**
 * Ignores the value it receives, so invoking it never changes any state.
 */
internal object Window1ChangeCategoryByBookOnPosSelect : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
