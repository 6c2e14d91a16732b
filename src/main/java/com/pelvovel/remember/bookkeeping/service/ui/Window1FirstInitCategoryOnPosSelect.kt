package com.pelvovel.remember.bookkeeping.service.ui

/**
 * Accepts any category value and does nothing with it.
 */
internal object Window1FirstInitCategoryOnPosSelect : (Int) -> Unit {
    override fun invoke(category: Int) {

    }
}
