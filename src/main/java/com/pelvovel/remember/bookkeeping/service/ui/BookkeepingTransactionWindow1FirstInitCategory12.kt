package com.pelvovel.remember.bookkeeping.service.ui

/**
 * Accepts any category value and does nothing with it.
 */
internal object BookkeepingTransactionWindow1FirstInitCategory12 : (Int) -> Unit {
    override fun invoke(category: Int) {

    }
}
