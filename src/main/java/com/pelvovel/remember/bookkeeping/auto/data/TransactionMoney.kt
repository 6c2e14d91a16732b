package com.pelvovel.remember.bookkeeping.auto.data

data class TransactionMoney(
    val sign: String = "",          // 货币符号  RM、$、￥
    val currency: String = "",      // 货币中文
    var value: String,              // 货币值
    val source: String,             // 货币原文
)
