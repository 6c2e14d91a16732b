/*
 * Turns the text of a WeChat pay-success or bill-detail screen into a payment record. analyze
 * checks the page, then doAnalysis scans contentList on an IO thread. It passes each entry and the
 * three after it to handleTransactionAnalysis, which fills one shared AnalysisResultInfo: it first
 * settles the paying account in the companion-held paySuccessCapitalName, then lets
 * analysisPaySuccess read the amount and remark. A TransactionAnalyzerResult reaches the callback
 * only when an amount was found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.auto.ktx.extractPaymentDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WechatPaySuccessNode2Analyzer(
    private val wechatAnalyzer: WechatAnalyzer
) : NodeAnalyzer {
    companion object {
        private const val TAG = "WechatPaySuccessNode2Analyzer"

        /**
         * Held in the companion, so every instance shares it and it keeps its value between
         * analyses; only handleTransactionAnalysis sets it, and nothing here clears it.
         */
        private var paySuccessCapitalName = ""
    }

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        // Any one check is enough, so content that looks like a pay-success page is analyzed even
        // under an unrecognized page name.
        if (node.currentPageName == WechatAnalyzer.WECHAT_BILL_DETAIL_ACTIVITY
            || WechatAnalyzer.isPaySuccessPage(node.currentPageName)
            || WechatAnalyzer.looksLikePaySuccessContent(node.contentList)
        ) {
            // An empty list has nothing to scan, so it is only logged and the callback is never
            // called.
            if (node.contentList.isNotEmpty()) {
                doAnalysis(node, onAnalysisResult)
            } else {
                autoLogger?.apply {
                    if (isOpenLog) {
                        info("[$TAG]contentList为空，跳过")
                    }
                }
            }
        } else {
            autoLogger?.apply {
                if (isOpenLog) {
                    info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}")
                }
            }
            return
        }
    }

    private fun doAnalysis(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        // The scan runs on Dispatchers.IO and the bean comes back to the main dispatcher, so
        // onAnalysisResult runs on the main thread and analyze returns before any result exists.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                val list = node.contentList
                val paySuccessBean = AnalysisResultInfo()
                // Each entry is analyzed together with the three entries that follow it
                list.forEachIndexed { index, s ->
                    val value = list.getOrNull(index + 1) ?: ""
                    // Positions past the end become empty strings; in a four-entry list the last
                    // entry is paired with three empty strings.
                    val cardTitle = list.getOrNull(index + 2) ?: ""
                    val cardNumber = list.getOrNull(index + 3) ?: ""
                    handleTransactionAnalysis(s, value, cardTitle, cardNumber, paySuccessBean)
                }
                paySuccessBean
            }.let {
                if (it.money.isNotEmpty()) {
                    onAnalysisResult.invoke(createTransactionResult(it))
                }
            }
        }
    }

    /**
     * The amount goes into the third TransactionMoney slot with the other three empty, and
     * dateTime is the current time, not bean.dateTime.
     */
    private fun createTransactionResult(bean: AnalysisResultInfo) = TransactionAnalyzerResult(
        platform = Platform.WECHAT,
        analyzerType = AnalyzerType.PAY_RESULT,
        source = hashMapOf(),
        type = bean.type,
        money = TransactionMoney("", "", bean.money, ""),
        remark = bean.remark,
        dateTime = System.currentTimeMillis(),
        fromCapitalTokens = bean.fromCapitalTokens,
        toCapitalTokens = bean.toCapitalTokens,
        categoryTokens = bean.categoryTokens,
        discount = bean.discount
    )

    /**
     * Called for every window position. The account rules may overwrite paySuccessCapitalName,
     * then the current name is added to fromCapitalTokens unless already present. Because the name
     * persists, it is offered again at each later entry, and the contains check stops repeats.
     */
    internal fun handleTransactionAnalysis(
        title: String,
        value: String,
        cardTitle: String,
        cardNumber: String,
        bean: AnalysisResultInfo
    ) {
        // The row just before either of these labels is itself taken as the account name.
        if (value in listOf("优先使用此付款方式", "优先使用此支付方式付款")) {
            paySuccessCapitalName = title
        } else if (title.startsWith("优先付款方式")) {
            val paymentDetails = title.extractPaymentDetails()
            val name = paymentDetails.first
            // A null or empty name leaves the earlier account name in place; otherwise a second
            // detail is appended in parentheses.
            if (!name.isNullOrEmpty()) {
                paySuccessCapitalName = if (!paymentDetails.second.isNullOrEmpty()) {
                    "$name(${paymentDetails.second})"
                } else {
                    name
                }
            }
        }
        if (title.endsWith("付款方式") && value.endsWith("更改")) {
            if (cardTitle.endsWith("零钱通")) {
                paySuccessCapitalName = "零钱通"
            } else if (cardTitle.endsWith("零钱")) {
                paySuccessCapitalName = "零钱"
            } else {
                try {
                    val name = cardTitle.trim()
                    // Only the last four characters are kept: for "6222 1234" the name becomes
                    // "name(1234)", and numbers under four characters give the bare trimmed name.
                    val tail = if (cardNumber.length >= 4) cardNumber.substring(cardNumber.length - 4) else ""
                    paySuccessCapitalName = if (tail.isNotEmpty()) "$name($tail)" else name
                } catch (e: Exception) {
                }
            }
        }
        if (paySuccessCapitalName.isNotEmpty() && !bean.fromCapitalTokens.contains(
                paySuccessCapitalName
            )
        ) {
            bean.fromCapitalTokens.add(paySuccessCapitalName)
        }

        analysisPaySuccess(title, value, bean)
    }

    fun analysisPaySuccess(title: String, value: String, bean: AnalysisResultInfo) {
        when (title) {
            //支付完成页
            "支付总额" -> {
                if (value.startsWith("\uffe5")) {
                    bean.money = getMoneyFromText(value)
                    bean.type = TransactionType.PAY
                    bean.dateTime = System.currentTimeMillis()
                }
            }

            "订单尾号" -> {
                // Added directly, without the duplicate check used for paySuccessCapitalName.
                bean.fromCapitalTokens.add("人民银行($value)")
            }

            "支付完成" -> {
                // The same text becomes both remark and a category token; another match would
                // overwrite remark but append a second token.
                bean.remark = value
                bean.categoryTokens.add(value)
            }
        }
    }
}
