/*
 * Turns the text entries captured from a takeout order detail page into one payment transaction.
 * analyze checks the page name, then isOrderDetailPage, then has analysisOrderDetail fill an
 * AnalysisResultInfo. That method calls a chain of parsers, each of which finds an exact label in
 * the flat text list and reads nearby entries. The result goes to the callback only when both an
 * amount and a timestamp were found. The parsers keep no state and read only the list they are
 * given.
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
 * @Description 美团外卖订单详情页面分析器
 * 接入场景：美团外卖订单详情
 */
class MeiTuanTakeOutOrderDetailNodeAnalyzer(
    private val platform: Platform = Platform.MEI_TUAN_TAKE_OUT
) : NodeAnalyzer {

    companion object {
        private const val TAG = "MeiTuanTakeOutOrderDetailNodeAnalyzer"
        /**
         * Rating words and prompt fragments that can sit next to the 拼单价 label; isMeaningfulName
         * rejects them so they are never used as merchant or item names.
         */
        private val MERCHANT_NOISE_TOKENS = setOf(
            "\ue007", "对“", "对\"", "”满意吗？", "\"满意吗？",
            "非常差", "差", "一般", "满意", "非常满意", "号码保护"
        )
    }

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (result: TransactionAnalyzerResult) -> Unit
    ) {
        // 预期合理的开始解析方法 检测特征存在进一步进行 这里是美团外卖「订单详情」页面
        // 打开小程序订单详情：currentPageName=com.meituan.msc.modules.container.MSCActivity
        if (node.currentPageName == MeiTuanTakeOutAnalyzer.WMOrderDetailActivity ||
            node.currentPageName == MeiTuanTakeOutAnalyzer.MTOrderDetailActivityV2
        ) {
            autoLogger?.takeIf { it.isOpenLog }?.info("[MeiTuanTakeOutOrderDetailNodeAnalyzer]开始解析") // 在这里调用log方法
            // 获取每个页面节点的文本内容
            val contentList = node.contentList
            if (contentList.isEmpty()) {
                autoLogger?.takeIf { it.isOpenLog }?.info("[MeiTuanTakeOutOrderDetailNodeAnalyzer]contentList.size==0") // 在这里调用log方法
            } else {
                // 验证订单详情页面特征
                if (!isOrderDetailPage(contentList)) {
                    autoLogger?.takeIf { it.isOpenLog }?.info("[MeiTuanTakeOutOrderDetailNodeAnalyzer]订单详情特征不满足")
                    // A page that fails the feature check produces no callback, only a log line.
                    return
                }

                // 解析订单数据
                val bean = AnalysisResultInfo()
                analysisOrderDetail(contentList, bean)
                // Both the amount string and a nonzero timestamp are required; a page whose time
                // label is missing yields only the log line below.
                if (bean.money.isNotEmpty() && bean.dateTime != 0L) {
                    onAnalysisResult.invoke(
                        TransactionAnalyzerResult(
                            platform,
                            AnalyzerType.TRANSACTION_DETAIL,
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
                    )
                } else {
                    autoLogger?.takeIf { it.isOpenLog }?.info("[MeiTuanTakeOutOrderDetailNodeAnalyzer]money为空或者时间为空") // 在这里调用log方法
                }
            }
        } else {
            autoLogger?.takeIf { it.isOpenLog }?.info("[MeiTuanTakeOutOrderDetailNodeAnalyzer]currentPageName条件不满足${node.currentPageName}")
        }
    }

    /**
     * List.contains matches whole entries, not substrings, so a list with exactly "费用明细" and "实付"
     * passes, while "订单信息" without any order field label fails.
     */
    private fun isOrderDetailPage(contentList: List<String>): Boolean {
        val hasInfoSection = contentList.contains("订单信息") ||
            contentList.contains("配送地址") ||
            contentList.contains("费用明细")
        val hasOrderInfo = contentList.contains("订单号码") ||
            contentList.contains("下单时间") ||
            contentList.contains("订单时间") ||
             contentList.contains("支付方式")||
            contentList.contains("实付") ||
            contentList.contains("合计")
        return hasInfoSection && hasOrderInfo
    }

    private fun analysisOrderDetail(
        contentList: List<String>,
        bean: AnalysisResultInfo
    ) {
        // The type is always PAY, and the fixed category token is added before any parsing.
        bean.analyzerType = AnalyzerType.TRANSACTION_DETAIL
        bean.type = TransactionType.PAY
        bean.categoryTokens.add("美团外卖")

        val merchant = parseMerchant(contentList)
        if (merchant != null) {
            bean.remark = merchant
        }

        // The amount comes from the first source that yields one: the 合计 entries, then the 实付
        // entries, then the value after 支付方式. Each later parser runs only while money is still
        // empty.
        val totalMoney = parseTotalMoney(contentList)
        if (totalMoney != null) {
            bean.money = totalMoney
        }

        if (bean.money.isEmpty()) {
            val actualPayMoney = parseActualPayMoney(contentList)
            if (actualPayMoney != null) {
                bean.money = actualPayMoney
            }
        }

        if (bean.money.isEmpty()) {
            val paymentMoney = parsePaymentMoney(contentList)
            if (paymentMoney != null) {
                bean.money = paymentMoney
            }
        }

        val paymentCapital = parsePaymentCapital(contentList)
        if (paymentCapital != null) {
            bean.fromCapitalTokens.add(paymentCapital)
        }

        val orderTime = parseOrderTime(contentList)
        if (orderTime != null) {
            // The order time is trimmed and converted with this one fixed pattern.
            bean.dateTime = dateToStamp(orderTime.trim(), "yyyy-MM-dd HH:mm:ss")
        }

        // The remark falls back to the fixed label when no merchant name was found.
        if (bean.remark.isEmpty()) {
            bean.remark = "美团外卖"
        }
    }

    private fun parseMerchant(contentList: List<String>): String? {
        val goodsLabelIndex = contentList.indexOf("商品费用")
        // The range check rejects both a missing label (-1) and a label in the last position,
        // which has no following entry.
        if (goodsLabelIndex in 0 until contentList.size - 1) {
            val candidate = contentList[goodsLabelIndex + 1].trim()
            if (candidate.isNotEmpty()) {
                return candidate
            }
        }

        val pinOrderMerchant = parsePinOrderMerchant(contentList)
        if (pinOrderMerchant != null) {
            return pinOrderMerchant
        }

        return null
    }

    /**
     * Builds the name from the entries before the 拼单价 label. For example, [..., "小组", "奶茶", "拼单价"]
     * gives "小组-奶茶". If the group entry is "满意", which is a noise token, the result is just "奶茶".
     */
    private fun parsePinOrderMerchant(contentList: List<String>): String? {
        val priceIndex = contentList.indexOf("拼单价")
        // Returns null when the label is missing (-1) or sits at index 0, where no item entry
        // precedes it.
        if (priceIndex < 1) {
            return null
        }

        val itemName = contentList[priceIndex - 1].trim()
        if (!isMeaningfulName(itemName)) {
            return null
        }

        val groupName = if (priceIndex >= 2) {
            contentList[priceIndex - 2].trim().takeIf { isMeaningfulName(it) }
        } else {
            null
        }

        return groupName?.takeIf { it.isNotEmpty() }?.let { "$it-$itemName" } ?: itemName
    }

    private fun isMeaningfulName(text: String): Boolean {
        if (text.isBlank()) {
            return false
        }
        // 单个字符且不是字母或数字时视为无意义
        if (text.length == 1 && text.none { it.isLetterOrDigit() }) {
            return false
        }
        return text !in MERCHANT_NOISE_TOKENS
    }

    /**
     * Scans forward from the 合计 label and returns the first entry that getMoneyFromText turns into
     * a non-empty value. The scan stops at 费用明细 so that amounts from the fee breakdown are never
     * read.
     */
    private fun parseTotalMoney(contentList: List<String>): String? {
        val totalIndex = contentList.indexOf("合计")
        if (totalIndex < 0) {
            return null
        }

        for (index in (totalIndex + 1) until contentList.size) {
            val candidate = contentList[index].trim()
            if (candidate == "费用明细") {
                break
            }
            val money = getMoneyFromText(candidate)
            if (money.isNotEmpty()) {
                return money
            }
        }
        return null
    }

    private fun parsePaymentMoney(contentList: List<String>): String? {
        val paymentMethodText = parseNextValue(contentList, "支付方式") ?: return null
        // Captures the digits after 实付, with an optional ¥ or ￥ and up to two decimals. For
        // example, "微信支付(实付¥23.5)" gives "23.5". Without a match, the whole payment text goes to
        // getMoneyFromText instead.
        val money = Regex("实付[¥￥]?(\\d+(\\.\\d{1,2})?)")
            .find(paymentMethodText)
            ?.groupValues
            ?.getOrNull(1)
            ?.takeIf { it.isNotEmpty() }
        if (!money.isNullOrEmpty()) {
            return money
        }
        return getMoneyFromText(paymentMethodText).takeIf { it.isNotEmpty() }
    }

    private fun parseActualPayMoney(contentList: List<String>): String? {
        val actualPayIndex = contentList.indexOf("实付")
        if (actualPayIndex >= 0) {
            // Checks at most the three entries after the label. For example, if the label is at
            // index 5 in a list of size 7, only index 6 is checked.
            val amountEnd = minOf(contentList.size, actualPayIndex + 4)
            for (index in (actualPayIndex + 1) until amountEnd) {
                val money = getMoneyFromText(contentList[index].trim())
                if (money.isNotEmpty()) {
                    return money
                }
            }
        }

        // As a fallback, looks for an inline "实付 ¥12" in any entry, allowing whitespace. Because
        // forEach is inline, the return inside let exits parseActualPayMoney with the first match.
        contentList.forEach { text ->
            Regex("实付[¥￥]?\\s*(\\d+(\\.\\d{1,2})?)")
                .find(text.trim())
                ?.groupValues
                ?.getOrNull(1)
                ?.takeIf { it.isNotEmpty() }
                ?.let { return it }
        }
        return null
    }

    private fun parsePaymentCapital(contentList: List<String>): String? {
        val paymentMethodText = parseNextValue(contentList, "支付方式") ?: return null
        val capital = paymentMethodText.trim()
        if (capital.isEmpty()) {
            return null
        }
        // Keeps the text before the first "(", so "微信支付(实付¥23.5)" gives "微信支付". If the text starts
        // with "(", the prefix is empty and the whole text is kept.
        return capital.substringBefore("(").trim().ifEmpty { capital }
    }

    private fun parseNextValue(contentList: List<String>, key: String): String? {
        val keyIndex = contentList.indexOf(key)
        // Returns null when the key is absent or is the last entry; otherwise it returns the
        // following entry untrimmed.
        if (keyIndex !in 0 until contentList.size - 1) {
            return null
        }
        return contentList[keyIndex + 1]
    }

    private fun parseOrderTime(contentList: List<String>): String? {
        // The labels are tried in this order, and the first one that has a following entry wins.
        return parseNextValue(contentList, "订单时间")
            ?: parseNextValue(contentList, "下单时间")
            ?: parseNextValue(contentList, "支付时间")
    }
}
