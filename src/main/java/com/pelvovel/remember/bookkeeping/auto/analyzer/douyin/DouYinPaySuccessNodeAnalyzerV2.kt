/*
 * Recognises a payment-success screen from its flattened text items and turns it into one payment
 * record. analyze first cleans the list, then checks for three markers: a "支付成功" title, an amount
 * and a "支付时间" label. Only when all three are present does it pull out the amount, timestamp,
 * remark and payment method into an AnalysisResultInfo. Most fields are read as the item right
 * after a label, so every lookup relies on the cleaned ordering. The callback fires at most once
 * per call, and only if both the amount and the time were found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.douyin

import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

/**
 * 抖音支付成功页（新版）
 *
 *
 * */
class DouYinPaySuccessNodeAnalyzerV2(
    private val douYinAnalyzer: DouYinAnalyzer,
) : NodeAnalyzer {

    companion object {
        private const val TAG = "DouYinPaySuccessNodeAnalyzerV2"
    }

    /**
     * Returns without invoking the callback when the list is empty, the markers are missing, or
     * the extracted amount or time is missing.
     */
    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.let { if (it.isOpenLog()) it.info("[DouYinPaySuccessNodeAnalyzerV2]开始解析") }
        if (node.contentList.isEmpty()) {
            autoLogger?.let { if (it.isOpenLog()) it.info("[DouYinPaySuccessNodeAnalyzerV2]contentList.size==0") }
            return
        }
        // Every later lookup runs on this cleaned list. A blank item between a label and its value
        // would otherwise take the value's place.
        val contentList = node.contentList.distinctContentList()
        if (!isDouYinPaySuccess(contentList)) {
            autoLogger?.let { if (it.isOpenLog()) it.info("[DouYinPaySuccessNodeAnalyzerV2]支付成功页特征不满足") }
            return
        }
        val analysisResultInfo = AnalysisResultInfo()
        analysisPaySuccess(contentList, analysisResultInfo)
        // A zero timestamp is what findPayTime returns when the "支付时间" label is absent or is the
        // last item.
        if (analysisResultInfo.money.isEmpty() || analysisResultInfo.dateTime == 0L) {
            autoLogger?.let { if (it.isOpenLog()) it.info("[DouYinPaySuccessNodeAnalyzerV2]money为空或者时间为空" + analysisResultInfo.money) }
            return
        }
        onAnalysisResult.invoke(
            TransactionAnalyzerResult(
                Platform.TIK_TOK,
                AnalyzerType.PAY_RESULT,
                HashMap(),
                TransactionType.PAY,
                TransactionMoney("", "", analysisResultInfo.money, ""),
                discount = analysisResultInfo.discount,
                categoryTokens = analysisResultInfo.categoryTokens,
                fromCapitalTokens = analysisResultInfo.fromCapitalTokens,
                toCapitalTokens = analysisResultInfo.toCapitalTokens,
                remark = analysisResultInfo.remark,
                dateTime = analysisResultInfo.dateTime
            )
        )
    }

    /**
     * 去掉空白项以及与前一项相同的相邻重复项
     */
    private fun List<String>.distinctContentList(): List<String> {
        // Only adjacent repeats are dropped. For example [" 支付成功", "支付成功", "", "¥", "12.50"]
        // becomes ["支付成功", "¥", "12.50"], while non-adjacent repeats are kept.
        return this.fold(emptyList()) { acc, s ->
            val trimmed = s.trim()
            if (trimmed.isEmpty() || (acc.lastOrNull() == trimmed)) {
                acc
            } else {
                acc + trimmed
            }
        }
    }

    private fun isDouYinPaySuccess(contentList: List<String>): Boolean {
        // Any item beginning with the title counts, including titles that carry extra text after
        // it.
        val hasPaySuccess = contentList.any { it == "支付成功" || it.startsWith("支付成功") }
        // The amount may be one inline item such as "¥12.50", or a lone "¥" followed by the number.
        val hasMoney = findMoney(contentList).isNotEmpty()
        val hasPayTime = contentList.any { it == "支付时间" }
        return hasPaySuccess && hasMoney && hasPayTime
    }

    private fun analysisPaySuccess(contentList: List<String>, bean: AnalysisResultInfo) {
        bean.type = TransactionType.PAY
        bean.money = findMoney(contentList)
        bean.dateTime = findPayTime(contentList)
        bean.remark = findRemark(contentList)
        if (bean.remark.isNotEmpty()) {
            // The remark doubles as a category token; the contains check stops it from being added
            // twice.
            if (!bean.categoryTokens.contains(bean.remark)) {
                bean.categoryTokens.add(bean.remark)
            }
        }
        val capitalToken = findCapitalToken(contentList)
        if (!capitalToken.isNullOrEmpty() && !bean.fromCapitalTokens.contains(capitalToken)){
            bean.fromCapitalTokens.add(capitalToken)
        }
    }

    private fun findMoney(contentList: List<String>): String {
        for (inlineMoney in contentList) {
            // A lone "¥" is skipped here so the split form can be handled below. An inline item
            // that yields no number lets the scan continue.
            if (inlineMoney.startsWith("¥") && inlineMoney != "¥") {
                val value = getMoneyFromText(inlineMoney)
                if (value.isNotEmpty()) {
                    return value
                }
            }
        }

        // 金额符号与数字分成两项时，取符号后的一项
        val symbolIndex = contentList.indexOf("¥")
        // The range excludes -1 (not found) and lastIndex, so index + 1 is in bounds. For a size-3
        // list, indices 0 and 1 qualify. Only the first "¥" is used.
        if (symbolIndex in 0 until contentList.lastIndex) {
            return getMoneyFromText(contentList[symbolIndex + 1])
        }

        return ""
    }

    private fun findPayTime(contentList: List<String>): Long {
        val labelIndex = contentList.indexOf("支付时间")
        // Same bounds rule as for the amount: a missing label, or a label with nothing after it,
        // gives 0.
        if (labelIndex !in 0 until contentList.lastIndex) {
            return 0
        }

        val timeText = contentList[labelIndex + 1]
        // Sixteen characters matches the minute format exactly (10 for the date, 1 for the space,
        // 5 for the time). Any other length is parsed with seconds.
        return if (timeText.length == 16) {
            dateToStamp(timeText, "yyyy-MM-dd HH:mm")
        } else {
            dateToStamp(timeText, "yyyy-MM-dd HH:mm:ss")
        }
    }

    private fun findCapitalToken(contentList: List<String>): String? {
        // The method is the item that follows the "支付方式" label. A null result leaves
        // fromCapitalTokens unchanged.
        val labelIndex = contentList.indexOf("支付方式")
        if (labelIndex !in 0 until contentList.lastIndex) {
            return null
        }
        val capitalToken = contentList[labelIndex + 1]
        if (capitalToken.isEmpty()) {
            return null
        }
        return capitalToken
    }

    private fun findRemark(contentList: List<String>): String {
        // Requiring a length over 4 skips the bare four-character title, so only a title with
        // trailing text yields a remark. Otherwise "抖音支付" is used, so the remark is never empty.
        val remarkFromTitle = contentList.firstOrNull { it.startsWith("支付成功") && it.length > 4 }
            ?.removePrefix("支付成功")
            ?.trim()
        return if (remarkFromTitle.isNullOrEmpty()) "抖音支付" else remarkFromTitle
    }
}
