/*
 * Integer constants marking a category as INVALIDATE (0), INCOME or EXPEND.
 */
package com.pelvovel.remember.bookkeeping.repository

object CategoryType {
    const val INVALIDATE:Int = 0
    const val INCOME:Int = 1
    const val EXPEND:Int = 2
}
