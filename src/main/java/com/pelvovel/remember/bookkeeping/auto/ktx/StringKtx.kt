/*
 * String extensions that clean up and parse payment-account text. They cut card names at card-type
 * markers, use regexes to pull out a bank name with card digits or a selected payment method, map
 * text to a capital type through the capitalKeys table, and append a millisecond timestamp.
 */
package com.pelvovel.remember.bookkeeping.auto.ktx

import com.pelvovel.remember.bookkeeping.auto.data.capitalKeys

/**
 * Appends the current time in the default time zone and locale to the receiver, using a pattern
 * precise to milliseconds.
 */
fun String.timeFormat(): String {
    val time = System.currentTimeMillis()
    val formatter = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    val date = java.util.Date(time)
    val formattedTime = formatter.format(date)
    return this + formattedTime
}

/**
 * Empty fields give false. With isNeedEquals only an exact match counts; otherwise a field must be
 * a proper substring, so "abc" matches ["ab"] but not ["abc"].
 */
fun String.containsAnyField(fields: List<String>, isNeedEquals: Boolean = true): Boolean {
    if (fields.isEmpty()) return false
    return if (isNeedEquals)
        this in fields
    else fields.any {
        contains(it) && this != it
    }
}

fun String.capitalSplit(): String {
    if (isEmpty()) return ""
    val content = this.replace(" ", "")
    var operatorContent = content
    // Spaces are removed first, so "X银行 储蓄卡1234" becomes "X银行", while "X银行信用卡1234" keeps the
    // marker as "X银行信用卡". After that, only the text before 银联 is kept.
    if (content.contains("储蓄卡")) {
        val arr = content.split("储蓄卡")
        if (arr.isNotEmpty()) operatorContent = arr[0]
    } else if (content.contains("信用卡")) {
        val arr = content.split("信用卡")
        if (arr.isNotEmpty()) operatorContent = "${arr[0]}信用卡"
    }
    if (operatorContent.contains("银联")) {
        val arr = operatorContent.split("银联")
        if (arr.isNotEmpty()) operatorContent = arr[0]
    }
    return operatorContent
}

fun String.extractBankInfo(): Pair<String, String?>? {
    // The lazy groups end the name at the first 行 (or 行银行), then read optional brackets and
    // digits. "X银行(1234)" gives ("X银行", "1234"), text without digits gives a null card, and text
    // with no 行 gives null.
    val regex = Regex("(\\S*?行(?:银行)?\\S*?)(?:\\(|\\[)?(\\d+)?(?:\\)|\\])?")
    return regex.find(this)?.let { result ->
        val branch = result.groupValues[1]
        val cardNum = result.groupValues[2].takeIf { it.isNotEmpty() }
        Pair(branch, cardNum)
    }
}

fun String.capitalKeyMatch(): String {
    // The first key found case-insensitively decides the type; with no match the text comes back
    // unchanged.
    for ((capitalType: String, keys: List<String>) in capitalKeys) {
        for(key: String in keys){
            if (this.contains(key, ignoreCase = true)) {
                return capitalType
            }
        }
    }
    return this
}

fun String.extractPaymentDetails(): Pair<String?, String?> {
    val content = this.replace(" ", "")
    val regex1 = Regex("已选择(\\S+?)(储蓄卡|信用卡)(\\d{4})")
    val regex2 = Regex("已选择(\\S+),更改")
    // regex1 is tried first, so "已选择X银行储蓄卡1234" gives ("X银行", "1234"); otherwise "已选择A,B,更改" gives
    // ("A", null).
    regex1.find(content)?.let { result ->
        return Pair(result.groupValues[1], result.groupValues[3])
    }
    regex2.find(content)?.let { result ->
        val str = result.groupValues[1]
        val name = if (str.contains(",")) str.split(",")[0] else str
        return Pair(name, null)
    }
    return Pair(null, null)
}
