package com.pelvovel.remember.bookkeeping.repository

/**
 * 仓库交易类型的常量
 */
object TransactionType {
    /**
     * 无效数据
     */
    const val INVALIDATE = 0

    /**
     * 资金转账
     */
    const val TRANSFER = 2

    /**
     * 费用报销, 已弃用, 由transactionExclude字段标记
     */
    @Deprecated(message = "由transactionExclude决定")
    const val REIMBURSEMENT = 3

    /**
     * 借入
     */
    const val BORROW = 4

    /**
     * 借出
     */
    const val LOAN = 5

    /**
     * 收款
     */
    const val COLLECTION = 6

    /**
     * 信用卡还款
     */
    const val creditRepayment = 12

    /**
     * 还款
     */
    const val REPAYMENT = 7

    /**
     * 费用报销记录
     */
    const val REIMBURSEMENT_RECORD = 10

    /**
     * 费用
     */
    const val EXPEND = 8

    /**
     * 收入
     */
    const val INCOME = 9

    /**
     * 报销入账
     */
    const val REFUND = 11
}
