/*
 * Turns the flattened text lines of one Douyin bill detail page into at most one transaction
 * record, handed to a callback. analyze gates on the page name, drops lines holding any noise
 * keyword, and requires a success status, a time line and an order or payment line before parsing.
 * It then walks every line with its next two lines as amount and status candidates, accumulating
 * into one shared AnalysisResultInfo. Time, payment method and discount come from any single line;
 * amount, type, category and remark come from a line whose second successor is a status. Later
 * matches overwrite earlier money, type and remark.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.douyin

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import java.math.BigDecimal
import java.math.RoundingMode

class DouYinTransactionDetailNodeAnalyzerV2(private val douYinAnalyzer: DouYinAnalyzer) :
    NodeAnalyzer {

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (transactionAnalyzerResult: TransactionAnalyzerResult) -> Unit,
    ) {
        autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]开始解析")
        val lastWindowStateChangedClassName = node.currentPageName
        if (lastWindowStateChangedClassName != DouYinAnalyzer.BILL_DETAIL_ACTIVITY_V3) {
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]lastWindowStateChangedClassName条件不满足$lastWindowStateChangedClassName")
            return
        }
        // The amount and status lookups below index this filtered list, so dropped lines never
        // take a neighbour slot between a title and its amount.
        val contentList = node.contentList.filterNot { text ->
            DIRTY_KEYWORDS.any { keyword -> text.contains(keyword, ignoreCase = true) }
        }
        if (contentList.isEmpty()) {
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]contentList.size==0")
            return
        }
        if (!isDouYinCompactBillDetail(contentList)) {
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]紧凑详情页特征不满足")
            return
        }
        val bean = AnalysisResultInfo()
        // Each line is treated as a possible title, so every matching triple overwrites the
        // previous one.
        contentList.forEachIndexed { index, text ->
            val amountText = contentList.getOrNull(index + 1) ?: ""
            val statusText = contentList.getOrNull(index + 2) ?: ""
            analysisBillDetail(text, amountText, statusText, bean)
        }
        // A record is emitted only if some status triple set the money and some time line moved
        // dateTime off 0.
        if (bean.money.isNotEmpty() && bean.dateTime != 0L) {
            onAnalysisResult.invoke(
                TransactionAnalyzerResult(
                    Platform.TIK_TOK,
                    AnalyzerType.TRANSACTION_DETAIL,
                    hashMapOf(),
                    bean.type,
                    TransactionMoney("", "", bean.money, ""),
                    bean.discount,
                    bean.categoryTokens,
                    bean.fromCapitalTokens,
                    bean.toCapitalTokens,
                    bean.remark,
                    bean.dateTime,
                )
            )
        } else {
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]money为空或者时间为空${bean.money}")
        }
    }

    /**
     * All three checks use the filtered list; status lines must match exactly, while time and
     * order lines are matched by prefix, apart from the exact order label.
     */
    private fun isDouYinCompactBillDetail(contentList: List<String>): Boolean {
        val hasPaySuccess = contentList.any {
            it == "支付成功" || it == "充值成功" || it == "退款成功" || it == "到账成功"
        }
        val hasTimeKey = contentList.any { text -> TIME_KEYS.any { text.startsWith(it) } }
        val hasOrderKey = contentList.any {
            it.startsWith("交易单号") ||
                    it == "交易订单" ||
                    it.startsWith("支付方式") ||
                    it.startsWith("商户单号")
        }
        return hasPaySuccess && hasTimeKey && hasOrderKey
    }

    // The status text sits two lines after the title, with the amount in between.
    private fun analysisBillDetail(
        text: String, amountText: String, statusText: String, bean: AnalysisResultInfo,
    ) {
        analysisMergedBillDetail(text, bean)
        when (statusText) {
            "充值成功", "支付成功", "退款成功" -> {
                // Refund success counts as income; recharge and payment success count as pay.
                bean.type = if (statusText == "退款成功") TransactionType.INCOME else TransactionType.PAY
                val money = getMoneyFromText(amountText)
                // Category tokens are kept free of duplicates because the same title can match on
                // more than one pass.
                if (!bean.categoryTokens.contains(text)) {
                    bean.categoryTokens.add(text)
                }
                bean.money = money
                bean.remark = text
            }
            "到账成功" -> {
                bean.type = TransactionType.INCOME
                val money = getMoneyFromText(amountText)
                if (!bean.categoryTokens.contains(text)) {
                    bean.categoryTokens.add(text)
                }
                // Arrival success always records the fixed Douyin wallet token as destination,
                // since no method line is read for it here.
                if (!bean.toCapitalTokens.contains("抖音零钱")) {
                    bean.toCapitalTokens.add("抖音零钱")
                }
                bean.money = money
                bean.remark = text
            }
        }
    }

    private fun analysisMergedBillDetail(text: String, bean: AnalysisResultInfo) {
        // Every line containing a discount key adds its amount, so several discount lines sum into
        // bean.discount.
        DISCOUNT_KEYS.firstOrNull { text.contains(it) }?.let {
            val discount = getMoneyFromText(text)
            if (discount.isNotEmpty()) {
                bean.discount = addDiscountAmount(bean.discount, discount)
            }
        }
        TIME_KEYS.firstOrNull { text.startsWith(it) }?.let { key ->
            val timeText = text.removePrefix(key).trim()
            if (timeText.isNotEmpty()) {
                // A dash in the time text selects the numeric format; otherwise the Chinese
                // year-month-day format is used.
                if (timeText.contains("-")) {
                    bean.dateTime = dateToStamp(timeText, "yyyy-MM-dd HH:mm:ss")
                } else {
                    bean.dateTime = dateToStamp(timeText, "yyyy年MM月dd日 HH:mm:ss")
                }
            }
            // Returning here keeps a time line from also being read as a capital line.
            return
        }
        CAPITAL_KEYS.firstOrNull { text.startsWith(it) }?.let { key ->
            val capital = text.removePrefix(key).trim()
            if (capital.isEmpty()) {
                return
            }
            // A refund method is where money returns to, so it goes to the destination tokens;
            // every other method key is a source.
            if (key == "退款方式") {
                if (!bean.toCapitalTokens.contains(capital)) {
                    bean.toCapitalTokens.add(capital)
                }
            } else {
                if (!bean.fromCapitalTokens.contains(capital)) {
                    bean.fromCapitalTokens.add(capital)
                }
            }
        }
    }

    /**
     * Unparseable input counts as zero; for example "" plus "3" gives "3.00", and "3.00" plus
     * "1.255" gives 4.255, rounded half up to "4.26".
     */
    private fun addDiscountAmount(current: String, delta: String): String = (current
        .toBigDecimalOrNull() ?: BigDecimal.ZERO)
        .add(delta.toBigDecimalOrNull() ?: BigDecimal.ZERO)
        .setScale(2, RoundingMode.HALF_UP)
        .toPlainString()

    companion object {
        private const val TAG = "DouYinTransactionDetailNodeAnalyzerV2"
        // Prefixes that mark a transaction time line, used both for page detection and for parsing
        // dateTime.
        private val TIME_KEYS = listOf("支付时间", "还款时间", "充值时间", "提现时间", "到账时间", "退款时间")
        // Prefixes of payment method lines; the text after the prefix becomes a capital token.
        private val CAPITAL_KEYS = listOf("还款方式", "充值方式", "支付方式", "退款方式")
        private val DISCOUNT_KEYS = listOf("优惠")
        // Any line containing one of these, ignoring case, is dropped before analysis.
        private val DIRTY_KEYWORDS = listOf(
            "base64",
            ".png",
            ".jpg",
            ".jpeg",
            ".gif",
            ".bmp",
            "tplv-",
            "SURBVDj",
            "www800-800",
            "www",
            "tAAAABV",
            "MiniShopConsume",
            "DouPaySecureLight",
            "DouPoints",
            "u92BDI+",
        )
    }
}
