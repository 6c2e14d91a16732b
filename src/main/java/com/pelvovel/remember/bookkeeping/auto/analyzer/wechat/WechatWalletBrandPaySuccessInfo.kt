package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

/**
 * What parseWechatWalletBrandPaySuccess reads from a wallet-brand pay success page: the parsed
 * amount and the merchant text used as remark ("" when none).
 */
data class WechatWalletBrandPaySuccessInfo(
    val money: String,
    val remark: String
)
