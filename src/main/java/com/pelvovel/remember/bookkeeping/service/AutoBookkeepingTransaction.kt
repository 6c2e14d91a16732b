/*
 * Carries one bill being recorded automatically: amount, time, remark, where it is booked, its
 * type, its source and the recognized candidates. Every property is a var with a default, so an
 * instance can start empty and be filled in field by field.
 */
package com.pelvovel.remember.bookkeeping.service

import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionExclude

/**
 * Money and discount are kept as strings that are empty by default. Time, book, category and all
 * capitals stay null until set, and the type starts as INVALIDATE.
 */
data class AutoBookkeepingTransaction(
    // 是否报销
    var isReimbursement: Boolean = false,
    // 支出，支入，转入的金额
    var money: String = "",
    var time: Long? = null,
    var remark: String = "",

    // 支出，支入所属的账本
    var book: Book? = null,

    // 支出，支入所属的分类
    var category: Category? = null,

    // 支出，支入的资金账户
    var capital: Capital? = null,

    // 转入转出的账户
    var fromCapital: Capital? = null,
    var toCapital: Capital? = null,

    // 账单类型
    var transactionTemplateType: TransactionTemplateType = TransactionTemplateType.INVALIDATE,

    //账单是否包含在统计里
    var excluded: TransactionExclude = TransactionExclude(0),
    //记账来源
    var source: TransactionSource = TransactionSource.NONE,

    // 所有可能的金额
    var matchMoneyList: List<String> = arrayListOf(),

    // 所有匹配的备注识别列表
    var matchRemarkList: List<String> = arrayListOf(),

    var discount: String = "",
)
