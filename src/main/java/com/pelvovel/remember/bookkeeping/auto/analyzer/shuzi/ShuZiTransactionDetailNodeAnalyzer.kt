/*
 * Builds a digital yuan transaction record from the text lines of a detail screen. analyze walks
 * node.contentList and pairs each line with the one after it. It passes each pair to
 * analysisBillDetail, which fills one shared AnalysisResultInfo as labels match. The callback gets
 * a result only when money, time and a success status have all been found. A later line that
 * matches the same label overwrites an earlier one.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.shuzi

import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

class ShuZiTransactionDetailNodeAnalyzer : NodeAnalyzer {
    companion object {
        private const val TAG = "ShuZiTransactionDetailNodeAnalyzer"
    }

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        val contentList: ArrayList<String> = node.contentList
        val analysisResultInfo = AnalysisResultInfo()
        if (contentList.size != 0) {
            for (i in 0 until contentList.size) {
                var str = ""

                // 进入交易记录列表时清除上次的解析结果
                if (i == 0 && contentList[i] == "交易记录" && AutoBookkeepingAccessibilityService.lastAnalyzerResult != null) {
                    AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                }

                // The last line has no successor, so it is paired with an empty string; with three
                // lines, index 2 is passed as (third line, "").
                if (i == contentList.size - 1) {
                    str = ""
                } else {
                    str = contentList[i + 1]
                }
                val textStr1 = contentList[i]
                analysisBillDetail(textStr1, str, analysisResultInfo)
            }

            // Requiring flag means a screen without the success status emits nothing, even if the
            // amount and time parsed.
            if (analysisResultInfo.money.isNotEmpty() && analysisResultInfo.dateTime != 0L && analysisResultInfo.flag.isNotEmpty()) {
                onAnalysisResult(
                    TransactionAnalyzerResult(
                        platform = Platform.E_CNY,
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
            }
        }
    }

    // 数字人民币交易详情解析
    fun analysisBillDetail(textStr1: String, textStr2: String, bean: AnalysisResultInfo) {
        if (textStr1.contains("当前状态 交易成功")) {
            bean.flag = textStr1
        } else if (textStr1 == "当前状态" && textStr2 == "交易成功") {
            bean.flag = textStr2
        }
        
        // The inline form carries the time after the four-character label, so substring(4) drops
        // the label before parsing with the Chinese-style pattern.
        if (textStr1.startsWith("交易时间") && textStr1 != "交易时间") {
            val textStrCopy = textStr1.substring(4)
            bean.dateTime = dateToStamp(textStrCopy.trim(), "yyyy年MM月dd日 HH:mm:ss")
        }
        // The split form reads the next line with a dashed pattern, and only while no time is set
        // yet, so an inline time found earlier wins.
        if (textStr1 == "交易时间" && bean.dateTime == 0L) {
            bean.dateTime = dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
        }

        // For a line like "支出 12点5 元", replacing 点 and removing spaces gives "支出12.5元" before
        // getMoneyFromText reads the amount.
        if (textStr1.contains("支出") && textStr1.endsWith("元")) {
            bean.money = getMoneyFromText(textStr1.replace("点", ".").replace(" ", ""))
            bean.type = TransactionType.PAY
        }
        if (textStr1.contains("收入") && textStr1.endsWith("元")) {
            bean.money = getMoneyFromText(textStr1.replace("点", ".").replace(" ", ""))
            bean.type = TransactionType.INCOME
        }

        if (textStr1.contains("商户全称")) {
            val textStrCopy = textStr1.substring(4)
            bean.remark = textStrCopy
            bean.categoryTokens.add(textStrCopy.trim())
        }
        // Routing uses the type already set, so the account goes to toCapitalTokens only if an
        // income line came earlier in the list. This also replaces any merchant remark set before.
        if (textStr1.contains("银行账户")) {
            val textStrCopy = textStr1.substring(4)
            bean.remark = textStrCopy
            if (bean.type == TransactionType.INCOME) {
                bean.toCapitalTokens.add(textStrCopy)
            } else {
                bean.fromCapitalTokens.add(textStrCopy)
            }
        }
    }
}
