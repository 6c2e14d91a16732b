/*
 * Turns a red-packet payment screen into an expense. analyze requires currentPageName to equal
 * DouYinAnalyzer.LUCK_MONEY_ACTIVITY, and contentList must start with "抖音红包" and hold at least
 * five lines. It then slides a five-line window over the list and lets analysisPaySuccess gather
 * amount, category, funding source and remark into one AnalysisResultInfo. A result, with type
 * fixed to PAY, is sent only when an amount was found.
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
 * 抖音-红包支出泳道分析
 */
class DouYinLuckMoneyPaySuccessNodeAnalyzer(private val douYinAnalyzer: DouYinAnalyzer): NodeAnalyzer{

    companion object {
        private const val TAG = "DouYinLuckMoneyPaySuccessNodeAnalyzer"

    }


    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.let {
            if (it.isOpenLog) it.info("[$TAG]开始解析")
        }
        if (node.currentPageName != DouYinAnalyzer.LUCK_MONEY_ACTIVITY) {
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
        contentList.forEachIndexed { index, textStr1 ->
            if (contentList[0] == "抖音红包" && contentList.size >= 5) {
                val textStr2 = if (index < contentList.size - 1) contentList[index + 1] else ""
                val textStr3 = if (index < contentList.size - 2) contentList[index + 2] else ""
                val textStr4 = if (index < contentList.size - 3) contentList[index + 3] else ""
                val textStr5 = if (index < contentList.size - 4) contentList[index + 4] else ""
                analysisPaySuccess(textStr1, textStr2, textStr3, textStr4, textStr5, resultInfo)
            }
        }
        if (resultInfo.money.length > 0 && resultInfo.dateTime != 0L) {
            // Unlike the income analyzer, type is fixed to TransactionType.PAY rather than read
            // from resultInfo.type.
            onAnalysisResult(
                TransactionAnalyzerResult(
                    platform = Platform.TIK_TOK,
                    analyzerType = AnalyzerType.PAY_RESULT,
                    source = HashMap<String, String>(),
                    type = TransactionType.PAY,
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
     * Runs three independent rules on each window. "抖音红包" followed by "¥" puts the amount in the
     * third line, so ["抖音红包", "¥", "6.66", ...] reads getMoneyFromText("6.66"). The money guard
     * keeps only the first hit.
     */
    fun analysisPaySuccess(textStr1: String, textStr2: String,
                           textStr3: String, textStr4: String,
                           textStr5: String, bean: AnalysisResultInfo) {
        if (textStr1 == "抖音红包" && textStr2 == "¥") {
            if (bean.money == "") {
                val money = getMoneyFromText(textStr3)
                bean.money = money
                bean.type = TransactionType.PAY
                bean.dateTime = System.currentTimeMillis()
                bean.remark = "抖音发红包"
                if (!bean.categoryTokens.contains("抖音发红包")) {
                    bean.categoryTokens.add("抖音发红包")
                }
            }

        }
        // The line after "支付方式" becomes a funding token, but not when it is "组合支付". That case is
        // picked up one index later, when "组合支付" is itself textStr1.
        if (textStr1 == "支付方式" && textStr2 != "组合支付") {
            if (!bean.fromCapitalTokens.contains(textStr2)) {
                bean.fromCapitalTokens.add(textStr2)
            }
        } else if (textStr1 == "组合支付") {
            // Appends to the remark the amount rule may already have set. Example: the lines
            // "支付方式", "组合支付", "A", "B", "C", "D" after an amount hit turn remark into
            // "抖音发红包-组合支付:ABCD". Windows that run past the end add "", and every further "组合支付"
            // appends again.
            bean.remark = bean.remark + "-组合支付:" + textStr2 + textStr3 + textStr4 + textStr5
        }
    }
}
