/*
 * Turns the on-screen text of a JingDong order detail page into a transaction result. `analyze`
 * checks the page name, then slides a three-string window over `contentList`, and
 * `analysisBillDetail` fills one shared `AnalysisResultInfo` as it goes. If money, time or remark
 * is still missing and the page looks like an order detail, `JingDongOrderDetailSupport` fills the
 * gaps. The callback fires only when both money and time are set.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.jingdong

import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 京东订单详情页的节点解析
 */
class JingDongTransactionDetailNodeAnalyzer(private val jingDongAnalyzer: JingDongAnalyzer) :
    NodeAnalyzer {
    companion object {
        private const val TAG = "JingDongTransactionDetailNodeAnalyzer"
    }

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (data: TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.takeIf { it.isOpenLog }
            ?.info("[${TAG}]开始解析")
        // Other pages return before any parsing, so the callback is never invoked for them.
        if (!jingDongAnalyzer.isOrderDetailPage(node.currentPageName)) {
            autoLogger?.takeIf { it.isOpenLog }
                ?.info("[${TAG}]当前页面不是京东订单详情页，跳过: ${node.currentPageName}")
            return
        }

        val content = node.contentList
        val analysisResultInfo = AnalysisResultInfo()
        // Empty content returns early without a callback.
        if (content.isEmpty()) {
            autoLogger?.takeIf { it.isOpenLog }
                ?.info("[${TAG}]contentList.size==0")
            return
        }
        // When the first text is "账单", line-by-line parsing is skipped. Instead, after 200 ms on
        // an IO coroutine, the service's `lastAnalyzerResult` is cleared. The structural fallback
        // below can still run on this content.
        if (content[0] == "账单") {
            CoroutineScope(Dispatchers.Main).launch {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(200)
                    if (AutoBookkeepingAccessibilityService.lastAnalyzerResult != null) {
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                    }
                }
            }
        } else {
            // Each index sees its text plus the next two. For example, with
            // ["商品A","x","¥9.90","合计","¥9.90"], index 0 sets the remark to "商品A" because its third
            // slot starts with "¥". Index 3 sets the money from "¥9.90".
            for (index in content.indices) {
                val textStr1 = content[index]
                // Windows past the end get "", so the last two indices never read out of bounds.
                val textStr2 = if (index < content.size - 1) content[index + 1] else ""
                val textStr3 = if (index < content.size - 2) content[index + 2] else ""
                analysisBillDetail(textStr1, textStr2, textStr3, analysisResultInfo)
            }
        }

        // 逐条解析结果不完整时，按订单详情页结构兜底解析
        if (analysisResultInfo.money.isEmpty() || analysisResultInfo.dateTime == 0L || analysisResultInfo.remark.isEmpty()) {
            // The fallback gets the same money and date converters, so both passes parse values
            // the same way.
            if (JingDongOrderDetailSupport.looksLikeOrderDetailPage(content)) {
                JingDongOrderDetailSupport.applyOrderDetailParsing(
                    content,
                    analysisResultInfo,
                    ::getMoneyFromText,
                    ::dateToStamp
                )
            }
        }

        // Remark is not required here, so a result can be emitted with an empty remark.
        if (analysisResultInfo.money.isNotEmpty() && analysisResultInfo.dateTime != 0L) {
            val analyzerResult = TransactionAnalyzerResult(
                platform = Platform.JING_DONG,
                analyzerType = AnalyzerType.TRANSACTION_DETAIL,
                source = HashMap<String, String>(),
                type = analysisResultInfo.type,
                money = TransactionMoney("", "", analysisResultInfo.money, ""),
                discount = analysisResultInfo.discount,
                remark = analysisResultInfo.remark,
                dateTime = analysisResultInfo.dateTime,
                categoryTokens = analysisResultInfo.categoryTokens,
                fromCapitalTokens = analysisResultInfo.fromCapitalTokens,
                toCapitalTokens = analysisResultInfo.toCapitalTokens
            )
            onAnalysisResult.invoke(analyzerResult)
        } else {
            autoLogger?.takeIf { it.isOpenLog }
                ?.info("[${TAG}]money为空或者时间为空" + analysisResultInfo.money)
        }
    }

    /**
     * Updates `bean` in place for a single window position. Several positions can each write
     * fields, and later writes to the same field replace earlier ones.
     */
    fun analysisBillDetail(
        textStr1: String,
        textStr2: String,
        textStr3: String,
        bean: AnalysisResultInfo
    ) {
        // "到手¥" does not start with "¥", so the two branches never both run. This branch
        // overwrites the remark on every match, so the last match wins. The plain "¥" branch below
        // keeps the first remark.
        val isJdDaoJiaTong = textStr3.startsWith("到手¥")
        if (isJdDaoJiaTong) {
            if (!bean.categoryTokens.contains("购物")) {
                bean.categoryTokens.add("购物")
            }
            bean.remark = textStr1
        } else if (textStr3.startsWith("¥")) {
            if (!bean.categoryTokens.contains("购物")) {
                bean.categoryTokens.add("购物")
            }
            if (bean.remark.isEmpty()) {
                bean.remark = textStr1
            }
        }
        // A later "合计" overwrites both the money and the `PAY` type set by an earlier one.
        if (textStr1 == "合计") {
            bean.type = TransactionType.PAY
            bean.money = getMoneyFromText(textStr2)
        }
        if (textStr1 == "支付时间") {
            if (textStr2.isNotEmpty()) {
                // The presence of a hyphen picks the pattern: hyphenated text uses yyyy-MM-dd,
                // anything else uses the 年/月/日 form.
                if (textStr2.contains("-")) {
                    bean.dateTime = dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
                } else {
                    bean.dateTime = dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                }
            }
        }
        if (textStr1 == "支付方式") {
            // Repeated payment-method rows add the same token only once.
            if (!bean.fromCapitalTokens.contains(textStr2)) {
                bean.fromCapitalTokens.add(textStr2)
            }
        }
    }
}
