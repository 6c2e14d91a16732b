package com.pelvovel.remember.bookkeeping.auto.constant

/**
 * 资金类型
 */
object CapitalType {

    // 银行卡
    const val normalBankCard = 0x02008000

    // 信用卡
    const val creditCard = 0x01008005

}
