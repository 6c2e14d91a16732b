/*
 * Carries one bookkeeping transaction between layers as a mutable data class whose defaults
 * describe an unfilled record: empty strings, zero time, empty capitals, an invalid template type,
 * no source and no exclusion bits. Money and discount are kept as strings, and excluded holds bit
 * flags that are read and changed through TransactionExclude. The derived categoryType maps the
 * template type onto a category type.
 */
package com.pelvovel.remember.bookkeeping.repository.model

import com.pelvovel.remember.bookkeeping.repository.CategoryType
import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType

/**
 * 账户记录数据传输对象
 */
data class TransactionDTO(
    /**
     * 是否是报销
     */
    var isReimbursement: Boolean = false,
    /**
     * 精确到分
     */
    var money: String = "",
    /**
     * 时间 精确到毫秒
     */
    var time: Long = 0,
    /**
     * 备注
     */
    var remark: String = "",

    /**
     * 是否显示菜单
     */
    var isShowMenu: Boolean = false,

    /**
     * 账本
     */
    var book: Book? = null,

    /**
     * 分类
     */
    var category: Category? = null,

    /**
     * 资金账户
     */
    var capital: Capital = Capital.EMPTY,

    /**
     * 来源资金账户
     */
    var fromCapital: Capital = Capital.EMPTY,

    /**
     * 去向资金账户
     */
    var toCapital: Capital = Capital.EMPTY,

    /**
     * 类型
     */
    var transactionTemplateType: TransactionTemplateType = TransactionTemplateType.INVALIDATE,

    /**
     * 来源
     */
    var source: TransactionSource = TransactionSource.NONE,

    /**
     * 唯一索引
     */
    var uniqueNo: String = "",

    /**
     * 排除
     */
    var excluded: TransactionExclude = TransactionExclude(0),

    /**
     * 优惠
     */
    var discount: String = ""
) {
    // 收入为 1，其余为 2
    val categoryType: Int get() {
        // Only INCOME maps to the income category type; every other template type, including
        // INVALIDATE, falls back to expend.
        return when (transactionTemplateType) {
            TransactionTemplateType.INCOME -> CategoryType.INCOME
            else -> CategoryType.EXPEND
        }
    }
}
