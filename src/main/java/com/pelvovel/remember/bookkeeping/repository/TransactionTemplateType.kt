/*
 * Numeric codes for transaction template kinds, zero meaning invalid.
 */
package com.pelvovel.remember.bookkeeping.repository

/**
 * 仓库交易模板类型的常量
 */
enum class TransactionTemplateType(val value:Int) {
    INVALIDATE(0),
    EXPEND(1),
    INCOME(2),
    TRANSFER(3)
}
