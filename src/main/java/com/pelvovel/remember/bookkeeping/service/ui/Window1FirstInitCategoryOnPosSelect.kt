/*
 * Stateless singleton (Int) -> Unit handler; one shared object serves every caller.
 */
package com.pelvovel.remember.bookkeeping.service.ui

/**
 * Accepts any page position and does nothing with it.
 */
internal object Window1FirstInitCategoryOnPosSelect : (Int) -> Unit {
    override fun invoke(position: Int) {

    }
}
