/*
 * Mutable row holder whose fields match the column aliases selected by
 * TransactionStatisticsFilter.buildStatement, such as original_money, child_money and
 * transaction_time_group.
 */
package com.pelvovel.remember.bookkeeping.repository.database.model

class TransactionMoneyStatisticsVO(
    var type: Int,
    var originalMoney: Int,
    var childMoney: Int,
    var money: Int,
    var fee: Int,
    var totalCount:Int = 0,
    var fromCapitalId:String?,
    var toCapitalId:String?,
    var transactionTimeGroup:String?,
    var transactionStatus:Int,
    var incomePayExcluded:Int = 0,
)
