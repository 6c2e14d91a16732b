/*
 * Runs an ordered list of node analyzers over one captured screen node and forwards only the first
 * non-null result to the caller. Each analyzer gets the same guarded callback, and the loop stops
 * as soon as a result has been sent. An exception in one analyzer is logged, and the next analyzer
 * is still tried. The companion holds shared helpers that parse negative amounts and total them
 * into a discount, plus activity class-name constants.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.alipay

import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import java.util.Locale
import kotlin.math.abs

/**
 * 支付宝平台解析器。
 */
class AliPayAnalyzer : PlatformAnalyzer {

    override val platform: Platform = Platform.ALIPAY


    /**
     * Order matters: only the first result is forwarded, so a match by an earlier analyzer hides
     * any later one. The last analyzer receives this instance.
     */
    private val analyzerList: ArrayList<NodeAnalyzer> = arrayListOf(
        // 支付宝交易详情
        AliPayTransactionDetailNodeAnalyzer(),
        // 线下扫码（NFC）
        AliPaySuccessNFCNodeAnalyzer(),
        // 支付宝交易成功
        AliPaySuccessNodeAnalyzer(this)
    )


    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        // 只回调第一个有效结果
        var resultSent = false
        // Null results and every call after the first are ignored, so an analyzer that reports
        // twice cannot forward a second result.
        val resultCallback: (TransactionAnalyzerResult?) -> Unit = { result ->
            if (!resultSent && result != null) {
                resultSent = true
                onAnalysisResult(result)
            }
        }

        for (analyzerNode in analyzerList) {
            // Checked before each analyzer so that none runs once a result has been sent.
            if (resultSent) break
            try {
                analyzerNode.analyze(node, resultCallback)
            } catch (e: Exception) {
                // The message is logged only when a logger exists and its log is open; otherwise
                // the exception is dropped silently.
                if (autoLogger?.isOpenLog() == true) {
                    autoLogger?.info("[AliPayAnalyzer] ${analyzerNode::class.java.simpleName} analyze 异常: ${e.message}")
                }
            }
        }
    }


    companion object {
        private const val TAG = "AliPayAnalyzer"

        /**
         * Returns the amount with two decimals only when the text is a negative number after 元, ￥,
         * ¥ and spaces are removed; any other text gives an empty string. Example: " -12.5元 "
         * becomes "-12.5", then "-12.50". Both "12.50" and "-1,000" give "".
         */
        fun parseNegativeAmount(raw: String): String {
            val text = raw.trim()
            if (text.isEmpty()) return ""

            val normalized = text.replace("元", "")
                .replace("￥", "")
                .replace("¥", "")
                .trim()
            if (!normalized.startsWith("-")) return ""

            val value = normalized.replace(" ", "")
            if (!Regex("^-\\d+(\\.\\d+)?$").matches(value)) return ""

            return try {
                val number = value.toDouble()
                // "-0.00" passes the regex but parses to negative zero, which is not below 0, so
                // it also gives "".
                if (number < 0) String.format(Locale.US, "%.2f", number) else ""
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Adds the absolute value of a negative amount at index to bean.discount and keeps the
         * total as a two-decimal string. Example: discount "1.00" and text "-2.5元" give "3.50".
         */
        fun accumulateDiscount(bean: AnalysisResultInfo, contentList: List<String>, index: Int) {
            if (index !in contentList.indices) return
            val text = contentList[index]
            // An entry equal to the one before it is skipped, so a repeated adjacent row is not
            // counted twice.
            if (index > 0 && contentList[index - 1] == text) return

            val negativeAmount = parseNegativeAmount(text)
            if (negativeAmount.isNotEmpty()) {
                val nowJinE = negativeAmount.toDoubleOrNull() ?: 0.0
                val totalDiscount = abs(nowJinE) + abs(bean.discount.toDoubleOrNull() ?: 0.0)
                bean.discount = String.format(Locale.US, "%.2f", totalDiscount)
            } else {
                // Without a negative amount the discount is only normalized: empty or non-numeric
                // text becomes "0.00", and a negative value becomes positive.
                bean.discount = String.format(
                    Locale.US,
                    "%.2f",
                    abs(bean.discount.toDoubleOrNull() ?: 0.0)
                )
            }
        }

        /**
         * Fully qualified Alipay activity class names; the escaped $ marks a nested class name.
         */
        val paySuccessActivity = "com.alipay.android.msp.ui.views.MspContainerActivity"
        const val MspUniRenderActivity = "com.alipay.android.msp.ui.views.MspUniRenderActivity"
        val xRiverActivity = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity"
        val onsitepayActivity = "com.alipay.mobile.onsitepay.merge.OnsitepayActivity"
        const val NebulaActivity = "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity\$Main"
        val xRiverLite2 = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity\$XRiverLite2"

        /** 线下扫码（NFC）支付成功 */
        val NFC_PAY_SUCCESS_PAGE = "com.alipay.android.phone.businesscommon.ucdp.nfc.activity.NResPageActivity"
        /** 线下扫码（NFC）支付 */
        val NFC_PAY_START_PAGE = "com.alipay.mobile.quinox.SchemeLauncherActivity"
    }



}
