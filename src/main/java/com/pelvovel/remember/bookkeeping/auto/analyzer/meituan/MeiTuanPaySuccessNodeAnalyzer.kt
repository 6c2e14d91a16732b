/*
 * Turns the text lines of a Meituan payment-result screen into a pay transaction. analyze fills
 * one AnalysisResultInfo in two passes: analysisPaySuccess reads the first three entries for a
 * success header, the amount and the funding source, and parseDateTime then looks through all
 * entries for a timestamp. Only when both an amount and a nonzero time are found is a
 * TransactionAnalyzerResult for Platform.MEI_TUAN sent to the callback. Otherwise the missing part
 * is logged if logging is open.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.meituan

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

/**
 * 美团 - 支付成功
 */
class MeiTuanPaySuccessNodeAnalyzer : NodeAnalyzer {
    companion object {
        private const val TAG = "MeiTuanPaySuccessNodeAnalyzer"
    }

    override fun analyze(
        node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        // autoLogger is nullable, so nothing is logged while it is unset or while isOpenLog is
        // false.
        if (autoLogger?.isOpenLog == true) {
            autoLogger?.info("[$TAG]" + "开始解析")
        }
        val contentList = node.contentList
        if (contentList.size != 0) {// 节点存在有值
            val bean = AnalysisResultInfo()
            for (i in 0 until contentList.size) {
                // Only index 0 starts a match, so the success header must be the very first entry.
                // The neighbour lookups fall back to "" on short lists: with two entries, textStr3
                // is "".
                if (i == 0) {
                    analysisPaySuccess(
                        contentList[i],
                        if (i < contentList.size - 1) contentList[i + 1] else "",
                        if (i < contentList.size - 2) contentList[i + 2] else "",
                        bean
                    )
                }
            }
            // The time is searched for only once an amount was found, so screens that do not match
            // skip the date parsing.
            if (bean.money.isNotEmpty()) {
                bean.dateTime = parseDateTime(contentList)
            }
            // Both parts are required; a zero time means that no supported date text was found.
            if (bean.money.isNotEmpty() && bean.dateTime != 0L) {
                //生成交易记录
                val transaction = TransactionAnalyzerResult(
                    Platform.MEI_TUAN,
                    bean.analyzerType,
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
                onAnalysisResult(transaction)
            } else if (bean.money.isNotEmpty()){
                if (autoLogger?.isOpenLog == true) {
                    autoLogger?.info("[$TAG]time为空")
                }
            } else {
                if (autoLogger?.isOpenLog == true) {
                    autoLogger?.info("[$TAG]money为空")
                }
            }
        } else {
            if (autoLogger?.isOpenLog == true) {
                autoLogger?.info("[$TAG]contentList.size==0")
            }
        }
    }

    /**
     * 解析-支付成功
     * @param textStr1 文本1
     * @param textStr2 文本2
     * @param textStr3 文本3
     */
    fun analysisPaySuccess( textStr1: String, textStr2: String, textStr3: String, bean: AnalysisResultInfo) {
        // These two fields are written before the text check, so they are set even when the text
        // does not match.
        bean.analyzerType = AnalyzerType.PAY_RESULT
        bean.type = TransactionType.PAY
        // For example, ["支付成功", "支付成功 ¥25.00", X] matches. The amount comes from the second entry
        // and X becomes the funding-source token.
        if (textStr1 == "支付成功" && (textStr2.startsWith("支付成功 ¥") || textStr2.startsWith("交易成功 ¥"))) {
            val money = getMoneyFromText(textStr2)
            bean.fromCapitalTokens.add(textStr3)
            bean.money = money
            // The guard keeps the category token from being added twice when the same bean passes
            // through here again.
            if (!bean.categoryTokens.contains("美团外卖")) {
                bean.categoryTokens.add("美团外卖")
            }
            bean.remark = "美团外卖"
        }
    }

    /**
     * 从节点文本中找出第一个可解析的时间
     */
    private fun parseDateTime(contentList: List<String>): Long {
        // Entries are trimmed first, and list order decides: the earliest entry that yields a
        // nonzero stamp wins.
        for (text in contentList) {
            val time = parseDateTimeText(text.trim())
            if (time != 0L) {
                return time
            }
        }
        return 0L
    }

    /**
     * 按支持的时间格式依次匹配文本
     */
    private fun parseDateTimeText(text: String): Long {
        if (text.isEmpty()) {
            return 0L
        }
        // Within each layout, the pattern with seconds comes before the minute-only one. Otherwise
        // the shorter regex would match the prefix of a time that has seconds and drop them.
        val patterns = listOf(
            Regex("\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}") to "yyyy-MM-dd HH:mm:ss",
            Regex("\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}") to "yyyy-MM-dd HH:mm",
            Regex("\\d{4}/\\d{2}/\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}") to "yyyy/MM/dd HH:mm:ss",
            Regex("\\d{4}/\\d{2}/\\d{2}\\s+\\d{2}:\\d{2}") to "yyyy/MM/dd HH:mm",
            Regex("\\d{4}年\\d{2}月\\d{2}日\\s+\\d{2}:\\d{2}:\\d{2}") to "yyyy年MM月dd日 HH:mm:ss",
            Regex("\\d{4}年\\d{2}月\\d{2}日\\s+\\d{2}:\\d{2}") to "yyyy年MM月dd日 HH:mm",
            Regex("\\d{4}年\\d{2}月\\d{2}日\\s+\\d{2}点\\d{2}分\\d{2}秒") to "yyyy年MM月dd日 HH点mm分ss秒"
        )
        for ((regex, format) in patterns) {
            // find accepts a match anywhere in the text, so words around the date do not stop it.
            val result = regex.find(text) ?: continue
            val stamp = dateToStamp(result.value, format)
            // A zero stamp counts as failure, and the next pattern is tried.
            if (stamp != 0L) {
                return stamp
            }
        }
        return 0L
    }
}
