/*
 * Turns the text list from WeChat's QR-code collection page into an income transaction. analyze
 * checks the page name, then pairs each text with the one after it. It passes each pair to
 * analysisPaySuccess, which fills a shared AnalysisResultInfo when it meets the total label. Only
 * the amount must be found for a result to be reported, because the time, type, remark and target
 * account are all set at that same moment.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

class WechatQrCodeIncomeNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer) : NodeAnalyzer {

    companion object {
        private const val TAG = "WechatQrCodeIncomeNodeAnalyzer"
    }

    override  fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.run { if (isOpenLog) info("[$TAG]开始解析") }
        // 判断当前页面名称是否为二维码收款
        if (node.currentPageName != WechatAnalyzer.WECHAT_QRCODE_INCOME_ACTIVITY) {
            autoLogger?.run { if (isOpenLog) info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}") }
            return
        }
        val contentList = node.contentList
        // 创建收款信息结果对象
        val incomeBean = AnalysisResultInfo()
        if (contentList.size == 0) {
            autoLogger?.run { if (isOpenLog) info("[$TAG]contentList.size==0") }
        } else {
            // 遍历内容列表，解析收款信息
            for (i in 0 until contentList.size) {
                // This check does not depend on i, so a list with a single text skips every pass
                // and nothing is reported.
                if (contentList.size < 2) {
                    continue
                }
                val text = contentList[i]
                val nextText = if (i < contentList.size - 1) contentList[i + 1] else ""
                analysisPaySuccess(text, nextText, incomeBean)
            }
            // 判断是否解析出金额
            if (incomeBean.money.isNotEmpty()) {
                onAnalysisResult.invoke(TransactionAnalyzerResult(Platform.WECHAT,AnalyzerType.QRCODE_INCOME,
                  hashMapOf(),
                  incomeBean.type,
                  TransactionMoney("", "", incomeBean.money, ""),
                  incomeBean.discount,
                  incomeBean.categoryTokens,
                  incomeBean.fromCapitalTokens,
                  incomeBean.toCapitalTokens,
                  incomeBean.remark,
                  incomeBean.dateTime)
                )
                return
            } else {
                autoLogger?.run { if (isOpenLog) info("[$TAG]money为空或者时间为空" + incomeBean.money) }
            }
        }

    }

    /**
     * 解析微信二维码收款
     */
    fun analysisPaySuccess(
        textStr1: String,
        textStr2: String,
        bean: AnalysisResultInfo
    ) {
        if (textStr1 == "收款总计") {
            bean.money = getMoneyFromText(textStr2)
            bean.type =  TransactionType.INCOME
            // The transaction time is the device clock at parse time, not a time read from the
            // page.
            bean.dateTime = System.currentTimeMillis()
            bean.remark = "二维码收款"
            // The contains check keeps the account token single when the total label appears more
            // than once in a list.
            if (!bean.toCapitalTokens.contains("零钱")) {
                bean.toCapitalTokens.add("零钱")
            }
            return
        }
    }
}
