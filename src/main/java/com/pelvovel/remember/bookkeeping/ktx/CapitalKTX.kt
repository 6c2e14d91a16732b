/*
 * Parses a bank-card label into a name and digits, and keeps the last four characters of a card
 * number.
 */
package com.pelvovel.remember.bookkeeping.ktx

fun String.extractBankInfo(): Pair<String, String?> {
    // Group 1 is non-space text containing 行, and group 2 is the digits inside () or []. For
    // example, 招商银行(1234) gives (招商银行, 1234).
    val regex = Regex("(\\S*?行(?:银行)?\\S*?)(?:\\(|\\[)(\\d+)(?:\\)|\\])")
    val input = this.trim()
    val matchResult = regex.find(input)
    if (matchResult != null) {
        val name = matchResult.groupValues[1] // 银行名称部分
        val numberPart = matchResult.groupValues[2] // 数字部分
        val number = if (numberPart.isNotEmpty()) numberPart else null // 为空时为 null
        return Pair(name, number)
    }
    // 未找到：名称 = 原始字符串 trim 后，数字为空串
    return Pair(input, "")
}

val String.showCardNo: String
    get() {
        val index = this.length - 4
        // Strings shorter than four characters come back whole.
        val showCardNoIndex = if (index < 0) 0 else index
        return if (this.isEmpty()) "" else this.substring(showCardNoIndex, this.length)
    }
