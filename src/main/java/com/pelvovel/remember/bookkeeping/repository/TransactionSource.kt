package com.pelvovel.remember.bookkeeping.repository

/**
 * 交易来源
 */

enum class TransactionSource(val value:Int) {
    /**
     * Values are not contiguous, since 6 to 12 are unused. Look up by value, not ordinal.
     */
    NONE(0),                  // 未知
    WECHAT(1),                // 微信
    ALIPAY(2),                // 支付宝
    UNION_PAY(3),             // 银联
    E_CNY(4),                 // 数字人民币
    MEI_TUAN(5),              // 美团
    TIK_TOK(13),              // 抖音
    MEI_TUAN_TAKE_OUT(14),    // 美团外卖
    PIN_DUO_DUO(15),          // 拼多多
    JING_DONG(16),            // 京东
    TAO_BAO(17);              // 淘宝

}
