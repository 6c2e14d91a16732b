/*
 * Builds a Taobao purchase record from the text lines of an order detail page. analyze first
 * returns early unless the current page is one of TaoBaoAnalyzer's two order page classes. It then
 * pairs each line with the next one, or with "" for the last line, and feeds each pair to
 * analysisBillDetail, which fills one shared AnalysisResultInfo. The callback fires only when
 * money and an order time were both found. Each skip is logged when autoLogger exists and has
 * logging turned on.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.taobao

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

class TaoBaoTransactionDetailNodeAnalyzer : NodeAnalyzer {
    companion object {
        private const val TAG = "TaoBaoTransactionDetailNodeAnalyzer"
    }

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        // The gate runs before any parsing, so content from other Taobao pages never reaches the
        // callback.
        if (!(node.currentPageName == TaoBaoAnalyzer.OrderDetailPage || node.currentPageName == TaoBaoAnalyzer.OrderDetailPage2)) {
            if (autoLogger?.isOpenLog == true) {
                autoLogger?.info("[TaoBaoTransactionDetailNodeAnalyzer]lastWindowStateChangedClassName条件不满足${node.currentPageName}")
            }
            return
        }
        if (autoLogger?.isOpenLog == true) {
            autoLogger?.info("[TaoBaoTransactionDetailNodeAnalyzer]开始解析")
        }
        val contentList: ArrayList<String> = node.contentList
        val analysisResultInfo = AnalysisResultInfo()
        if (contentList.size != 0) {
            for (i in 0 until contentList.size) {
                var str = ""
                if (i == contentList.size - 1) {
                    str = ""
                } else {
                    str = contentList[i + 1]
                }
                analysisBillDetail(contentList[i], str, analysisResultInfo)
            }
            // Unlike the digital yuan analyzer, no status flag is required; money and a non-zero
            // time are enough to emit.
            if (analysisResultInfo.money.isNotEmpty() && analysisResultInfo.dateTime != 0L) {
                onAnalysisResult(
                    TransactionAnalyzerResult(
                        platform = Platform.TAO_BAO,
                        analyzerType = AnalyzerType.TRANSACTION_DETAIL,
                        source = hashMapOf(),
                        type = analysisResultInfo.type,
                        money = TransactionMoney("", "", analysisResultInfo.money, ""),
                        discount = analysisResultInfo.discount,
                        categoryTokens = analysisResultInfo.categoryTokens,
                        fromCapitalTokens = analysisResultInfo.fromCapitalTokens,
                        toCapitalTokens = analysisResultInfo.toCapitalTokens,
                        remark = analysisResultInfo.remark,
                        dateTime = analysisResultInfo.dateTime
                    )
                )
            } else if (autoLogger?.isOpenLog == true) {
                autoLogger?.info("[TaoBaoTransactionDetailNodeAnalyzer]money为空或者时间为空${analysisResultInfo.money}")
            }
        } else if (autoLogger?.isOpenLog == true) {
            autoLogger?.info("[TaoBaoTransactionDetailNodeAnalyzer]contentList.size==0")
        }
    }

    // 淘宝订单详情解析
    fun analysisBillDetail(textStr1: String, textStr2: String, bean: AnalysisResultInfo) {
        // Both paid-amount label forms set the same money; if several lines match, the last one in
        // the list wins.
        if (textStr1.startsWith("实付款") || textStr1.startsWith("实付¥")) {
            bean.money = getMoneyFromText(textStr1)
            bean.type = TransactionType.PAY //淘宝支付都是支出
        }
        // The time comes from the following line, parsed with a millisecond pattern, so the line
        // after the label must hold the full timestamp.
        if (textStr1.endsWith("下单时间")) {
            bean.dateTime = dateToStamp(textStr2.trim(), "yyyy-MM-dd HH:mm:ss.SSS")
        }
        // The remark is built from the line after this label, so it stays unset when no such label
        // line is present.
        if (textStr1.startsWith("号码保护")) {
            bean.remark = "外卖-$textStr2"
        }
        bean.fromCapitalTokens.add("支付宝") //来源账户固定为支付宝
    }
}
