/*
 * Recognises and parses an order-detail screen supplied as a flat list of text tokens.
 * looksLikeOrderDetailPage is the gate. applyOrderDetailParsing then walks the tokens once, finds
 * known labels, and reads values at fixed offsets: the amount from up to four tokens after its
 * label, the time and payment method from the next token, and the remark from up to four tokens
 * before an anchor. Money and date parsing are delegated to the caller's functions. Every
 * comparison first passes tokens through normalize.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.jingdong

import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

internal object JingDongOrderDetailSupport {

    private val amountLabels = setOf("合计", "实付款", "应付总额", "订单实付")

    private val timeLabels = listOf("支付时间", "下单时间", "创建时间")

    private val paymentLabels = setOf("支付方式")

    private val orderSignals = setOf("订单编号", "支付方式", "支付时间", "下单时间", "实付款", "合计")

    private val remarkAnchors = setOf("到手", "实付款", "合计")

    private val remarkIgnoreTokens = setOf(
        "完成",
        "已签收",
        "晚发赔",
        "订单编号",
        "复制",
        "交易快照",
        "发生交易争议时，可作为判断依据",
        "支付方式",
        "发票类型",
        "支付时间",
        "下单时间",
        "创建时间",
        "配送方式",
        "收起",
        "快速解决问题",
        "商品降价怎么办",
        "怎么申请售后",
        "更多",
        "退款/售后",
        "加购物车",
        "评价晒单",
        "不支持7天无理由退货",
        "7天价保",
        "数量 ×1"
    )

    /**
     * Needs at least two distinct signal labels plus a 实付款 or 合计 token. For example,
     * ["订单编号","支付方式","微信"] has two signals but no amount label, so it returns false.
     */
    fun looksLikeOrderDetailPage(contentList: List<String>): Boolean {
        if (contentList.isEmpty()) return false
        // Building a set means a label repeated on screen still counts once.
        val normalizedTokens = contentList.map(::normalize).toSet()
        val signalCount = orderSignals.count(normalizedTokens::contains)
        return signalCount >= 2 && contentList.any {
            val token = normalize(it)
            token == "实付款" || token == "合计"
        }
    }

    fun applyOrderDetailParsing(
        contentList: List<String>,
        bean: AnalysisResultInfo,
        extractMoney: (String) -> String,
        parseDate: (String, String) -> Long
    ) {
        // Money, dateTime and remark are filled only while still empty, so the first label that
        // yields a value wins. Payment tokens accumulate instead.
        contentList.forEachIndexed { index, raw ->
            val token = normalize(raw)
            if (token.isEmpty()) return@forEachIndexed

            if (token in amountLabels && bean.money.isEmpty()) {
                val amount = extractAmountNear(contentList, index, extractMoney)
                if (amount.isNotEmpty()) {
                    bean.money = amount
                    bean.type = TransactionType.PAY
                }
            }

            if (token in timeLabels && bean.dateTime == 0L) {
                // Only the very next token is tried. If it fails to parse, a later time label can
                // still fill dateTime.
                val rawTime = normalize(contentList.getOrNull(index + 1).orEmpty())
                parseDateToken(rawTime, parseDate)?.let {
                    bean.dateTime = it
                }
            }

            if (token in paymentLabels) {
                val paymentToken = normalize(contentList.getOrNull(index + 1).orEmpty())
                if (paymentToken.isNotEmpty() && paymentToken !in bean.fromCapitalTokens) {
                    bean.fromCapitalTokens.add(paymentToken)
                }
            }

            // 实付款 and 合计 are both amount labels and remark anchors, so one token can set money and
            // remark in the same pass.
            if (token in remarkAnchors && bean.remark.isEmpty()) {
                val remark = findRemarkBefore(contentList, index)
                if (remark.isNotEmpty()) {
                    bean.remark = remark
                }
            }

            // Catches tokens that merely begin with 到手 (a price line, for example), which the
            // exact set lookup above misses.
            if (token.startsWith("到手") && bean.remark.isEmpty()) {
                val remark = findRemarkBefore(contentList, index)
                if (remark.isNotEmpty()) {
                    bean.remark = remark
                }
            }
        }

        // Runs even if money was set before this call, so any bean with money ends as PAY with the
        // 购物 category added once.
        if (bean.money.isNotEmpty()) {
            bean.type = TransactionType.PAY
            if (!bean.categoryTokens.contains("购物")) {
                bean.categoryTokens.add("购物")
            }
        }
    }

    private fun extractAmountNear(
        contentList: List<String>,
        labelIndex: Int,
        extractMoney: (String) -> String
    ): String {
        // The window is clipped to the list end. A label at index 10 in a 12-token list searches
        // only index 11.
        val searchEnd = minOf(contentList.lastIndex, labelIndex + 4)
        for (i in labelIndex + 1..searchEnd) {
            val token = normalize(contentList[i])
            // Discount lines near the total are skipped so their figures are not taken as the paid
            // amount.
            if (token.isEmpty() || token.startsWith("共减") || token.startsWith("优惠")) {
                continue
            }
            buildMoneyCandidate(contentList, i, searchEnd, extractMoney)?.let {
                return it
            }
        }
        return ""
    }

    /**
     * Accepts three shapes: a lone currency sign followed by digits, a complete amount, or a bare
     * integer that may be followed by a decimal token. Anything else returns null.
     */
    private fun buildMoneyCandidate(
        contentList: List<String>,
        index: Int,
        searchEnd: Int,
        extractMoney: (String) -> String
    ): String? {
        val token = normalize(contentList[index])

        if (token == "¥" || token == "￥") {
            return buildSplitMoney(contentList, index + 1, searchEnd, token, extractMoney)
        }

        if (token.matches(directMoneyRegex)) {
            val money = extractMoney(token)
            return money.takeIf { it.isNotEmpty() }
        }

        if (token.matches(integerMoneyRegex)) {
            return buildSplitMoney(contentList, index, searchEnd, "", extractMoney)
        }

        return null
    }

    // Joins an amount shown as separate tokens, e.g. "¥", "12", ".50".
    private fun buildSplitMoney(
        contentList: List<String>,
        numberIndex: Int,
        searchEnd: Int,
        prefix: String,
        extractMoney: (String) -> String
    ): String? {
        val integerPart = normalize(contentList.getOrNull(numberIndex).orEmpty())
        if (!integerPart.matches(integerMoneyRegex)) return null

        // A decimal token lying outside the search window is ignored.
        val decimalPart = if (numberIndex + 1 <= searchEnd) {
            normalize(contentList[numberIndex + 1])
        } else {
            ""
        }

        val merged = buildString {
            append(prefix)
            append(integerPart)
            // Tracing ["¥","12",".50"] gives "¥12.50". With ["¥","12","元"] the third token is not
            // a decimal suffix, so the result is "¥12".
            if (decimalPart.matches(decimalSuffixRegex)) {
                append(decimalPart)
            }
        }
        return extractMoney(merged).takeIf { it.isNotEmpty() }
    }

    private fun findRemarkBefore(contentList: List<String>, anchorIndex: Int): String {
        val start = maxOf(0, anchorIndex - 4)
        // Walks backward, so the nearest acceptable token before the anchor is the one chosen.
        for (i in anchorIndex - 1 downTo start) {
            val candidate = normalize(contentList[i])
            if (isRemarkCandidate(candidate)) {
                return candidate
            }
        }
        return ""
    }

    /**
     * Rejects page labels, currency signs and every amount fragment, so only descriptive text such
     * as a product title survives.
     */
    private fun isRemarkCandidate(token: String): Boolean {
        if (token.isEmpty()) return false
        if (token in remarkIgnoreTokens) return false
        if (token == "¥" || token == "￥") return false
        if (token.matches(directMoneyRegex)) return false
        if (token.matches(integerMoneyRegex)) return false
        if (token.matches(decimalSuffixRegex)) return false
        if (token.startsWith("共减")) return false
        if (token.startsWith("订单编号")) return false
        if (token.startsWith("支付时间")) return false
        return true
    }

    /**
     * Patterns are tried in order, and a parser result of zero or less counts as failure. Returns
     * null when no pattern parses.
     */
    private fun parseDateToken(rawTime: String, parseDate: (String, String) -> Long): Long? {
        if (rawTime.isEmpty()) return null
        return listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy年MM月dd日 HH:mm:ss",
            "yyyy年MM月dd日 HH:mm"
        ).firstNotNullOfOrNull { pattern ->
            parseDate(rawTime, pattern).takeIf { it > 0L }
        }
    }

    private fun normalize(token: String): String = token.replace("\u00A0", " ").trim()

    /**
     * Matches an optional ¥ or ￥, digits, up to two decimal places and an optional trailing 元,
     * such as "￥12.5" or "30元".
     */
    private val directMoneyRegex =
        Regex("^[￥¥]?[0-9]+(\\.[0-9]{1,2})?(元)?$")

    private val integerMoneyRegex = Regex("^[0-9]+$")

    private val decimalSuffixRegex = Regex("^\\.[0-9]{1,2}$")
}
