/*
 * Extracts one transaction from the texts of a bill-detail page. analyze checks the page name and
 * drops texts holding image or encoded-data fragments. It then slides a three-text window over the
 * texts from the "账单详情" heading onward, calling analysisBillDetail, which fills one shared
 * AnalysisResultInfo. If money or time is still missing, the same window runs over the
 * space-separated pieces of one caption text. The callback gets a TransactionAnalyzerResult only
 * when both money and a non-zero time were found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.douyin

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
 * Each analyze call builds its own AnalysisResultInfo, so parsed values never carry over between
 * calls.
 */
class DouYinTransactionDetailNodeAnalyzer(private val douYinAnalyzer: DouYinAnalyzer) : NodeAnalyzer {

    companion object {
        private const val TAG = "DouYinTransactionDetailNodeAnalyzer"
    }

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        val log = autoLogger
        if (log?.isOpenLog == true) {
            log.info("[${TAG}]开始解析")
        }

        if (node.currentPageName == DouYinAnalyzer.BILL_DETAIL_ACTIVITY || node.currentPageName == DouYinAnalyzer.BILL_DETAIL_ACTIVITY_V2) {
            val contentList = node.contentList

            val analysisResult = AnalysisResultInfo()
            // An empty text list ends the call without invoking the callback.
            if (contentList.size == 0) {
                if (log?.isOpenLog == true) {
                    log.info("[${TAG}]contentList.size==0")
                }
                return
            } else {
                // Texts containing any of these fragments (images, encoded data, widget ids) are ignored
                val handleList = listOf(
                    "base64", ".png", ".jpg", ".jpeg",
                    ".gif", ".bmp", "tplv-", "SURBVDj",
                    "www800-800", "www", "tAAAABV", "MiniShopConsume",
                    "DouPaySecureLight", "DouPoints", "u92BDI+"
                )
                // An item is kept only if it contains none of the fragments, compared
                // case-insensitively; the order is preserved so window neighbours still match the
                // page order.
                val filteredList = contentList.filter { item ->
                    handleList.all { !item.contains(it, ignoreCase = true) }
                }

                var isInterestedIn = false
                // A list whose first kept text is "账单" produces no result; instead, after 200 ms
                // on an IO coroutine, the service's shared lastAnalyzerResult is reset to null.
                if (filteredList.isNotEmpty() && filteredList[0] == "账单") {
                    CoroutineScope(Dispatchers.Main).launch {
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(200)
                            if (AutoBookkeepingAccessibilityService.lastAnalyzerResult != null) {
                                AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                            }
                        }
                    }
                } else {
                    // isInterestedIn latches at the heading and is never reset, so the heading and
                    // every later text start a window, padded with empty strings past the end; for
                    // [..., "账单详情", "A", "B"] the windows are (账单详情, A, B), (A, B, ""), (B, "",
                    // "").
                    for (i in filteredList.indices) {
                        if (filteredList[i] == "账单详情") {
                            isInterestedIn = true
                        }
                        if (isInterestedIn) {
                            analysisBillDetail(filteredList[i], if (i < filteredList.size - 1) filteredList[i + 1] else "", if (i < filteredList.size - 2) filteredList[i + 2] else "", analysisResult)
                        }
                    }

                    // Fall back to texts where caption and value share one node, separated by spaces
                    if (analysisResult.money.isEmpty() || analysisResult.dateTime == 0L) {
                        // Scans the unfiltered contentList, and a later matching item replaces an
                        // earlier one, so only the last match is split.
                        var contents = listOf<String>();
                        for (i in contentList.indices) {
                            val item = contentList[i]
                            if (item.contains("支付时间") || item.contains("还款时间") || item.contains("充值时间") || item.contains("提现时间") || item.contains("到账时间") || item.contains("退款时间")   || item.contains("话费充值成功")) {
                                contents = item.split(" ")
                            }
                        }
                        // For an item such as "支付时间 D T", the split gives [支付时间, D, T], so the
                        // first window is (支付时间, D, T); if D alone leaves dateTime at 0,
                        // analysisBillDetail retries with "D T".
                        for (i in contents.indices) {
                            analysisBillDetail(contents[i], if (i < contents.size - 1) contents[i + 1] else "", if (i < contents.size - 2) contents[i + 2] else "", analysisResult)
                        }
                    }
                }

                // Money goes into the third TransactionMoney slot and the other slots stay empty;
                // type, tokens, remark and time come straight from the filled AnalysisResultInfo.
                if (analysisResult.money.isNotEmpty() && analysisResult.dateTime != 0L) {
                    onAnalysisResult(
                        TransactionAnalyzerResult(
                            Platform.TIK_TOK,
                            AnalyzerType.TRANSACTION_DETAIL,
                            HashMap<String, String>(),
                            analysisResult.type,
                            TransactionMoney("",
                                "",
                                analysisResult.money, ""),
                            analysisResult.discount,
                            analysisResult.categoryTokens,
                            analysisResult.fromCapitalTokens,
                            analysisResult.toCapitalTokens,
                            analysisResult.remark,
                            analysisResult.dateTime
                        )
                    )
                    return
                } else {
                    if (log?.isOpenLog == true) {
                        log.info("[${TAG}]money为空或者时间为空" + analysisResult.money)
                    }
                    return
                }
            }
        } else {
            // Any page other than the two bill-detail pages is only logged.
            if (log?.isOpenLog == true) {
                log.info("[${TAG}]lastWindowStateChangedClassName条件不满足" + node.currentPageName)
            }
        }
    }

    /**
     * Reads one window, where textStr1 is a caption or title, textStr2 the value after it and
     * textStr3 the text after that. Later windows overwrite type, money, remark and dateTime, so
     * the last matching window wins, while tokens are added only when not already present.
     */
    fun analysisBillDetail(textStr1: String, textStr2: String, textStr3: String, bean: AnalysisResultInfo) {
        // A status text in third place marks a (title, amount, status) window: "退款成功" gives INCOME
        // and the other two statuses give PAY, with the title used as category and remark.
        when (textStr3) {
            "充值成功", "支付成功", "退款成功" -> {
                if (textStr3 == "退款成功") {
                    bean.type = TransactionType.INCOME
                } else {
                    bean.type = TransactionType.PAY
                }
                val money = getMoneyFromText(textStr2)
                if (!bean.categoryTokens.contains(textStr1)) {
                    bean.categoryTokens.add(textStr1)
                }
                bean.money = money
                bean.remark = textStr1
            }
            "到账成功" -> {
                // An arrival status is also income, and it adds the fixed wallet token as
                // destination.
                bean.type = TransactionType.INCOME
                val money = getMoneyFromText(textStr2);
                if (!bean.categoryTokens.contains(textStr1)) {
                    bean.categoryTokens.add(textStr1)
                }
                if (!bean.toCapitalTokens.contains("抖音零钱")) {
                    bean.toCapitalTokens.add("抖音零钱")
                }
                bean.money = money
                bean.remark = textStr1
            }
            else -> {
            }
        }

        // The date format is chosen by whether the value contains "-"; any other value is read
        // with the year-month-day character pattern.
        when (textStr1) {
            "话费充值成功", "充值时间", "到账时间", "提现时间", "支付时间", "还款时间", "退款时间"-> {
                if (textStr2.isNotEmpty()) {
                    bean.dateTime = if(textStr2.contains("-")) {
                        dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
                    } else {
                        dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                    }
                }
                // When the value alone leaves dateTime at 0, the value and the following text are
                // joined with a space, which covers a date and a time held in separate nodes.
                if(bean.dateTime == 0L) {
                    if (textStr2.isNotEmpty() && textStr3.isNotEmpty()) {
                        val text = "$textStr2 $textStr3"
                        bean.dateTime = if(text.contains("-")) {
                            dateToStamp(text, "yyyy-MM-dd HH:mm:ss")
                        } else {
                            dateToStamp(text, "yyyy年MM月dd日 HH:mm:ss")
                        }
                    }
                }
            }
            else -> {
            }
        }

        // A payment-method caption records the next text as the funding source, except for the
        // refund method, whose account receives the money.
        when (textStr1) {
            "充值方式", "支付方式", "还款方式", "退款方式" -> {
                if (textStr1 == "退款方式") {
                    if (!bean.toCapitalTokens.contains(textStr2)) {
                        bean.toCapitalTokens.add(textStr2)
                    }
                } else {
                    if (!bean.fromCapitalTokens.contains(textStr2)) {
                        bean.fromCapitalTokens.add(textStr2)
                    }
                }
            }
            else -> {
            }
        }

        // A diamond recharge is also recorded as funded from the fixed wallet token.
        if (textStr3 == "充值成功" && textStr1 == "充值-钻石") {
            if (!bean.fromCapitalTokens.contains("抖音零钱")) {
                bean.fromCapitalTokens.add("抖音零钱")
            }
        }
    }
}
