/*
 * Kinds of transaction a result can hold: income, payment or transfer.
 */
package com.pelvovel.remember.bookkeeping.auto.data

enum class TransactionType {
    INCOME,
    PAY,
    TRANSFER,
}
