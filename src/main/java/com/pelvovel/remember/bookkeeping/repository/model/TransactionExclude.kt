/*
 * Wraps an exclusion bit mask in which a set bit means excluded, so the include getters and
 * setters invert the bit. The update methods change value in place.
 */
package com.pelvovel.remember.bookkeeping.repository.model

/**
 * 交易排除标记
 */
data class TransactionExclude(var value: Int) {

    companion object {

        //2进制第1位不入预算
        const val NO_BUDGET = 0x01

        //2进制第2位不入收支
        const val NO_INCOME_PAY = 0x02
    }

    fun isIncludeBudget(): Boolean {
        return value.hasNotFlag(NO_BUDGET)
    }

    fun isIncludeIncomePay(): Boolean {
        return value.hasNotFlag(NO_INCOME_PAY)
    }

    /**
     * Passing false sets the NO_BUDGET bit; e.g. value 2 becomes 3.
     */
    fun updateIncludeBudget(include: Boolean) {
        value = value.updateFlag(NO_BUDGET, !include)
    }

    fun updateIncludeIncomePay(include: Boolean) {
        value = value.updateFlag(NO_INCOME_PAY, !include)
    }

}
