/*
 * Turns the visible text of a WeChat red packet screen into a transaction, recording a sent packet
 * as a payment and an opened one as income. analyze first gates on the current page name. It then
 * takes a four-entry window at the first entry and again at each entry ending in 的红包, and hands
 * every window to analysisRedPacket. All windows write into one shared AnalysisResultInfo, so a
 * later match overwrites the money, type and remark of an earlier one. A result is emitted only if
 * money ends up non-empty.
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

/**
 * 微信红包分析
 */
class WechatLuckMoneyNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer) : NodeAnalyzer {
    companion object {
        private const val TAG = "WechatLuckMoneyNodeAnalyzer"
    }

    override fun analyze(
        resultData: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.takeIf { it.isOpenLog() }?.run {
            info("[$TAG]开始解析")
        }
        val lastWindowStateChangedClassName = resultData.currentPageName
        // Only the two red packet detail pages are handled. Any other page, including null, ends
        // analysis without a result.
        if (lastWindowStateChangedClassName != WechatAnalyzer.WECHAT_RED_PACKET_BEFORE
            && lastWindowStateChangedClassName != WechatAnalyzer.WECHAT_RED_PACKET
        ) {
            autoLogger?.takeIf { it.isOpenLog() }?.run {
                info("[$TAG]lastWindowStateChangedClassName条件不满足$lastWindowStateChangedClassName")
            }
            return
        }
        val contentList = resultData.contentList
        val bean = AnalysisResultInfo()
        if (contentList.size == 0) {
            autoLogger?.takeIf { it.isOpenLog() }?.run {
                info("[$TAG]contentList.size==0")
            }
            return
        }
        var textStr1 = ""
        var textStr2 = ""
        var textStr3 = ""
        var textStr4 = ""
        // 判断类型，是支付还是收钱
        for (index in contentList.indices) {
            // Index 0 is always analysed, whatever its text. Later entries start a window only
            // when they end with 的红包.
            if (index == 0) {
                textStr1 = contentList[index]
                // Each bounds check yields an empty string past the end of the list. For example,
                // with three entries textStr4 stays empty because 0 < 3 - 3 is false.
                textStr2 = if (index < contentList.size - 1) {
                    contentList[1]
                } else {
                    ""
                }
                textStr3 = if (index < contentList.size - 2) {
                    contentList[2]
                } else {
                    ""
                }
                textStr4 = if (index < contentList.size - 3) {
                    contentList[3]
                } else {
                    ""
                }
                analysisRedPacket(
                    textStr1,
                    textStr2,
                    textStr3,
                    textStr4,
                    bean,
                )
            } else {
                val text = contentList[index]
                // The window starts at the matching entry, so its text becomes textStr1 and the
                // next three entries follow it.
                if (text.endsWith("的红包")) {
                    textStr1 = text
                    textStr2 = if (index < contentList.size - 1) {
                        contentList[index + 1]
                    } else {
                        ""
                    }
                    textStr3 = if (index < contentList.size - 2) {
                        contentList[index + 2]
                    } else {
                        ""
                    }
                    textStr4 = if (index < contentList.size - 3) {
                        contentList[index + 3]
                    } else {
                        ""
                    }

                    analysisRedPacket(
                        textStr1,
                        textStr2,
                        textStr3,
                        textStr4,
                        bean,
                    )
                }
            }
        }
        // Only money decides whether a result is emitted. The amount goes into the third
        // TransactionMoney slot, and the remaining fields come straight from the bean.
        if (bean.money.isNotEmpty()) {
            TransactionAnalyzerResult(
                Platform.WECHAT,
                AnalyzerType.RED_PACKET,
                HashMap(),
                bean.type,
                TransactionMoney("", "", bean.money, ""),
                bean.discount,
                bean.categoryTokens,
                bean.fromCapitalTokens,
                bean.toCapitalTokens,
                bean.remark,
                bean.dateTime
            ).let { onAnalysisResult.invoke(it) }
        } else {
            autoLogger?.takeIf { it.isOpenLog() }?.run {
                info("[$TAG]money为空或者时间为空${bean.money}")
            }
        }
    }

    fun analysisRedPacket(
        textStr1: String,
        textStr2: String,
        textStr3: String,
        textStr4: String,
        bean: AnalysisResultInfo
    ) {
        // A sender's screen shows the packet count and total in the third entry. Any other window
        // is treated as a received packet.
        if (textStr3.contains("个红包共")) {
            // If the text lacks a count followed by a two-decimal amount ending in 元, the bean is
            // left unchanged. For example, 3个红包共10.00元 gives count 3 and money 10.00, while 10元
            // does not match.
            val (count, money) = extractPayRedPacketInfo(textStr3) ?: return
            bean.money = getMoneyFromText(money)
            if (bean.money != "") {
                bean.type = TransactionType.PAY
                bean.dateTime = System.currentTimeMillis()
                // With a single packet, the fourth entry is put into the remark as the recipient.
                // With several packets, the remark stays generic.
                if (count == "1") {
                    bean.remark = "发红包给${textStr4}"
                } else {
                    bean.remark = "发红包"
                }
            }
        } else {
            // Income requires the third entry to parse as a number and the fourth to be exactly 元,
            // as in 0.88 followed by 元. The first entry, the line ending in 的红包, becomes the
            // remark.
            if (!isInDouble(textStr3) || textStr4 != "元") return
            bean.money = getMoneyFromText(textStr3)
            bean.type = TransactionType.INCOME
            bean.dateTime = System.currentTimeMillis()
            bean.remark = textStr1
            bean.categoryTokens.add("红包")
            // This guard keeps 零钱 from being added twice when more than one window reaches the
            // income branch.
            if (!bean.toCapitalTokens.contains("零钱")) {
                bean.toCapitalTokens.add("零钱")
            }
        }
    }

    // 判断文案是不是金额
    fun isInDouble(str: String): Boolean {
        // Returns true for plain numbers such as 12.5 or 3, and false for an empty string or
        // 12.5元.
        return str.toDoubleOrNull() != null
    }

    // 解析发红包的文案，返回红包个数和金额
    fun extractPayRedPacketInfo(text: String): Pair<String, String>? {
        val result = try {
            """(\d+)\D+(\d+\.\d{2})元""".toRegex().find(text) // 第1组为红包个数，第2组为金额（两位小数）
        } catch (e: Exception) {
            null
        }
        // Returns null when the pattern is not found. Otherwise the first group is the count and
        // the second the amount, both kept as strings.
        return result?.destructured?.let { (count, money) ->
            count to money
        }
    }
}
