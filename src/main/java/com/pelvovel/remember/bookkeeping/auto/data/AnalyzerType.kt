package com.pelvovel.remember.bookkeeping.auto.data

/**
 * The kind of page or notification a parse came from, stored in AnalysisResultInfo.analyzerType.
 */
enum class AnalyzerType {
    // 交易详情
    TRANSACTION_DETAIL,
    // 通知详情
    NOTIFICATION_TRANSACTION_DETAIL,
    // 收付款成功
    PAY_RESULT,
    // 红包
    RED_PACKET,
    // 微信代付成功
    APY_AA_INCOME,
    // 转账付款
    TRANSFER_PAY,
    // 转账收入
    TRANSFER_PAY_INCOME,
    // 二维码收入
    QRCODE_INCOME
}
