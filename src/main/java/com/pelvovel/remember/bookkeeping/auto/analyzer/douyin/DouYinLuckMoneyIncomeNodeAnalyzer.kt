/*
 * Turns a red-packet receipt screen into an income transaction. analyze accepts a node only when
 * currentPageName equals DouYinAnalyzer.LUCK_MONEY_INCOME and contentList is non-empty. It then
 * passes each text line and the line after it to analysisPaySuccess, which fills one shared
 * AnalysisResultInfo. If that yields an amount, a single PAY_RESULT TransactionAnalyzerResult goes
 * to the callback; otherwise only a log line is written.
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
 * 抖音-红包收款泳道分析
 */
class DouYinLuckMoneyIncomeNodeAnalyzer(private val douYinAnalyzer: DouYinAnalyzer): NodeAnalyzer {

    companion object {
        private const val TAG = "DouYinLuckMoneyIncomeNodeAnalyzer"

    }


    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.let {
            if (it.isOpenLog) it.info("[$TAG]开始解析")
        }
        if (node.currentPageName != DouYinAnalyzer.LUCK_MONEY_INCOME) {
            autoLogger?.let {
                if (it.isOpenLog) it.info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}")
            }
            return
        }
        val contentList = node.contentList
        if (contentList.size == 0) {
            autoLogger?.let {
                if (it.isOpenLog) it.info("[$TAG]contentList.size==0")
            }
            return
        }
        // 解析结果
        val resultInfo = AnalysisResultInfo()
        // Windows slide one line at a time, and the last line is paired with "", so it never
        // matches. A one-line list skips every call and yields nothing. Example: ["8.88",
        // "已存入我的钱包-零钱，去查看"] matches at index 0, and the amount comes from
        // getMoneyFromText("8.88").
        contentList.forEachIndexed { index, textStr1 ->
           if (contentList.size >= 2) {
               val textStr2 = if (index < contentList.size - 1) contentList[index + 1] else ""
               analysisPaySuccess(textStr1, textStr2, resultInfo)
           }
        }
        // length > 0 only means the amount text is non-empty. The amount and the time are always
        // set together, so the time check adds nothing here.
        if (resultInfo.money.length > 0 && resultInfo.dateTime != 0L) {
            // type is taken from resultInfo, so it is INCOME whenever a result is emitted; the
            // amount fills only the third TransactionMoney argument and source is an empty map.
            onAnalysisResult(
                TransactionAnalyzerResult(
                    platform = Platform.TIK_TOK,
                    analyzerType = AnalyzerType.PAY_RESULT,
                    source = HashMap<String, String>(),
                    type = resultInfo.type,
                    money = TransactionMoney(
                        "", "", resultInfo.money, ""),
                    discount = resultInfo.discount,
                    categoryTokens = resultInfo.categoryTokens,
                    fromCapitalTokens = resultInfo.fromCapitalTokens,
                    toCapitalTokens = resultInfo.toCapitalTokens,
                    remark = resultInfo.remark,
                    dateTime = resultInfo.dateTime
                )
            )
        } else {
            autoLogger?.let {
                if (it.isOpenLog) it.info("[$TAG]money为空或者时间为空${resultInfo.money}")
            }
        }

    }

    /**
     * A match means textStr2, once trimmed, is the wallet deposit notice, and textStr1 then holds
     * the amount text. While bean.money is non-empty, later matches are ignored, so the first
     * notice wins. dateTime is the capture time, not a time read from the screen. The added tokens
     * become the result's categoryTokens and toCapitalTokens.
     */
    fun analysisPaySuccess(textStr1: String, textStr2: String, bean: AnalysisResultInfo) {
        if (textStr2.trim() == "已存入我的钱包-零钱，去查看") {
            if (bean.money == "") {
                val money = getMoneyFromText(textStr1)
                bean.money = money
                bean.type = TransactionType.INCOME
                bean.dateTime = System.currentTimeMillis()
                bean.remark = "抖音红包"
                if (!bean.categoryTokens.contains("抖音红包")) {
                    bean.categoryTokens.add("抖音红包")
                }
                if (!bean.toCapitalTokens.contains("抖音零钱")) {
                    bean.toCapitalTokens.add("抖音零钱")
                }
            }
        }
    }
}
