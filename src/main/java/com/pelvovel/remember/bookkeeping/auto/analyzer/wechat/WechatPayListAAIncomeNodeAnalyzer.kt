/*
 * Turns the texts of a WeChat group-collection (AA) page into one transaction result. analyze
 * checks the page name and reads the node's texts. Only when the first text ends with the
 * group-collection phrase does it pass every text, with its index, to analysisGroupPay. That
 * method fills one shared AnalysisResultInfo, which becomes the result sent to the callback if
 * money was found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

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
 * 收款AA解析器
 */
class WechatPayListAAIncomeNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer):NodeAnalyzer {
    companion object {
        private const val TAG = "WechatPayListAAIncomeNodeAnalyzer"
    }

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.takeIf { it.isOpenLog() }?.run { info("[$TAG]开始解析") }
        if (node.currentPageName != WechatAnalyzer.PaylistAAUI) {
            autoLogger?.takeIf { it.isOpenLog() }?.run { info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}") }
            return // 当前页面不是群收款页面，直接返回
        }
        // Copies node.contentList, so a null list is handled as empty and ends in the else branch.
        val contentList = ArrayList<String>()
        node.contentList?.let { contentList.addAll(it) }
        val bean = AnalysisResultInfo()
        if (contentList.size != 0) {
            // 第一条文本用于判断是否为群收款页面
            var paykeyword = ""
            // paykeyword is set at index 0 before the check, so the first text is itself passed to
            // analysisGroupPay.
            for (i in contentList.indices) {
                val textStr = contentList[i]
                if (i == 0) {
                    paykeyword = contentList[i]
                }
                // If the first text lacks the phrase, no text is analyzed and nothing is set on
                // bean.
                if (paykeyword.endsWith("发起的群收款")) {
                    analysisGroupPay(textStr, i, bean)
                }
            }

        } else {
            autoLogger?.takeIf { it.isOpenLog() }?.run { info("[$TAG]contentList.size==0") }
            return
        }
        // Only money decides whether a result is sent; the time is not checked here.
        if (bean.money.isNotEmpty()) {
            val result = TransactionAnalyzerResult(
                Platform.WECHAT,
                AnalyzerType.APY_AA_INCOME,
                HashMap(),
                bean.type,
                TransactionMoney("", "", bean.money, ""),
                bean.discount,
                bean.categoryTokens,
                bean.fromCapitalTokens,
                bean.toCapitalTokens,
                bean.remark,
                bean.dateTime
            )
            onAnalysisResult.invoke(result)
        } else {
            autoLogger?.takeIf { it.isOpenLog() }?.run { info("[$TAG]money为空或者时间为空${bean.money}") }
        }

    }

    /**
     * 群收款
     */
    fun analysisGroupPay(textStr: String, position: Int, bean: AnalysisResultInfo) {
        // Each "已支付" or "已收到" text overwrites money, type and time, so the last matching text
        // wins.
        if (textStr.startsWith("已支付")) {
            bean.money = getMoneyFromText(textStr)
            bean.type=TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
            bean.fromCapitalTokens.add(textStr)
        } else if (textStr.startsWith("已收到")) {
            bean.money = getMoneyFromText(textStr)
            bean.type=TransactionType.INCOME
            bean.dateTime = System.currentTimeMillis()
            // The check stops "零钱" from being added twice when several received texts appear.
            if(!bean.toCapitalTokens.contains("零钱")){
                bean.toCapitalTokens.add("零钱")
            }
        }
        // The text at index 2 becomes the remark and a category token whatever its prefix. For
        // example, ["X发起的群收款", "a", "聚餐", "已收到…"] gives the remark "聚餐".
        if (position == 2) {
            bean.remark = textStr
            bean.categoryTokens.add(textStr)
        }
    }
}
