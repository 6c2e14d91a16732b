@file:JvmName("WechatPaySuccessNodeAnalyzerKt")

package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

fun parseWechatWalletBrandPaySuccess(
    contentList: List<String>,
    parseMoney: (String) -> String
): WechatWalletBrandPaySuccessInfo? {
    val paySuccessIndex = contentList.indexOfFirst { it == "支付成功" || it == "支付完成" }
    if (paySuccessIndex < 0) {
        return null
    }

    // The amount is the first item after the success marker that has a yen sign. For
    // ["支付成功","Shop","￥12.00","完成"], moneyIndex is 2.
    val moneyIndex = ((paySuccessIndex + 1) until contentList.size).firstOrNull { index ->
        val text = contentList[index]
        text.contains("￥") || text.contains("¥")
    } ?: return null

    val moneyText = parseMoney(contentList[moneyIndex])
    // An amount text that cannot be parsed yields no result.
    if (moneyText.isEmpty()) {
        return null
    }

    // The remark is the first usable item between the marker and the amount, which is "Shop" in
    // the example above, or an empty string if there is none.
    val remark = contentList.subList(paySuccessIndex + 1, moneyIndex)
        .asSequence()
        .map { it.trim() }
        .firstOrNull(::shouldUseAsWechatWalletBrandRemark)
        .orEmpty()

    return WechatWalletBrandPaySuccessInfo(
        moneyText,
        remark
    )
}

fun shouldUseAsWechatWalletBrandRemark(text: String): Boolean {
    val actionTokens = setOf("返回商家", "完成", "返回首页", "查看订单", "继续支付", "关闭")
    return text.isNotBlank() &&
        text != "支付" &&
        !text.contains("￥") &&
        !text.contains("¥") &&
        !text.contains("优惠") &&
        !text.contains("领取") &&
        !actionTokens.contains(text)
}
