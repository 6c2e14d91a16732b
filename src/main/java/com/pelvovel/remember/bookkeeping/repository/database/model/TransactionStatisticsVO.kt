package com.pelvovel.remember.bookkeeping.repository.database.model

class TransactionStatisticsVO(
    var  pay:Int = 0,
    var  income:Int = 0,
    var  count:Int = 0
) {
    /**
     * Adds another instance's pay, income and count into this one in place; clear zeroes all three
     * for reuse.
     */
    fun add(item: TransactionStatisticsVO) {
        pay += item.pay
        income += item.income
        count += item.count
    }

    fun clear() {
        pay = 0
        income = 0
        count = 0
    }
}
