/*
 * Turns the visible text of a WeChat pay-success screen into a transaction result. analyze checks
 * the page name or content shape first. doAnalysis then parses off the main thread and calls back
 * only when a money string was found. Parsing tries the wallet-brand layout first through
 * parseWechatWalletBrandPaySuccess. Otherwise a two-item list goes to analysisPaySuccess2, and a
 * longer list slides a four-item window through handleTransactionAnalysis, which records the
 * paying account before calling analysisPaySuccess. The detected account name lives in companion
 * state that all instances share and that persists between calls.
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
import com.pelvovel.remember.bookkeeping.auto.ktx.extractPaymentDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WechatPaySuccessNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer) : NodeAnalyzer {

    companion object {
        private const val TAG = "WechatPaySuccessNodeAnalyzer"

        /**
         * Only handleTransactionAnalysis assigns this, and never back to empty, so an account
         * found on an earlier screen carries into later results when no new one is found.
         */
        private var paySuccessCapitalName = ""
    }


    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.let {
            if (it.isOpenLog)
                it.info("[$TAG]开始解析")
        }
        // Either condition is enough to continue: a known pay-success page name, or content that
        // looks like a pay-success screen.
        if (!WechatAnalyzer.isPaySuccessPage(node.currentPageName)
            && !WechatAnalyzer.looksLikePaySuccessContent(node.contentList)
        ) {
            autoLogger?.let {
                if (it.isOpenLog)
                    it.info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}")
            }

            return
        }
        // contentList 为空跳过
        if (node.contentList.isEmpty()) {
            autoLogger?.let {
                if (it.isOpenLog)
                    it.info("[$TAG]contentList为空，跳过")
            }
            return
        }
        //开始解析
        doAnalysis(node, onAnalysisResult)
    }

    private fun doAnalysis(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        // Each call starts its own coroutine: the list is parsed on the IO dispatcher and
        // onAnalysisResult is invoked back on Main.
        CoroutineScope(Dispatchers.Main).launch {
            val bean = withContext(Dispatchers.IO) {
                val contentList = node.contentList
                val bean = AnalysisResultInfo()
                if (contentList.isNotEmpty()) {
                    //先尝试按钱包品牌支付成功页解析
                    analysisWalletBrandPaySuccess(contentList, bean)
                    // Returning early keeps the sliding-window parsers from overwriting a
                    // wallet-brand result.
                    if (bean.money.isNotEmpty()) return@withContext bean

                    // Exactly two items means the compact layout. For example, ["支付成功", "￥12.00"]
                    // matches at index 0, while index 1 is paired with an empty next string and
                    // matches nothing.
                    if (contentList.size == 2) {
                        for ((index, textStr) in contentList.withIndex()) {
                            val nextStr = contentList.getOrNull(index + 1) ?: ""
                            analysisPaySuccess2(textStr, nextStr, bean)
                        }
                    } else {
                        // Every index is visited with up to three following items, padded with
                        // empty strings past the end. Later matches overwrite money and remark,
                        // but category and account tokens keep accumulating.
                        for ((index, textStr) in contentList.withIndex()) {
                            val nextStr = contentList.getOrNull(index + 1) ?: ""
                            val textStr3 = contentList.getOrNull(index + 2) ?: ""
                            val textStr4 = contentList.getOrNull(index + 3) ?: ""
                            handleTransactionAnalysis(textStr, nextStr, textStr3, textStr4, bean)
                        }
                    }
                }
                return@withContext bean
            }

            // Without money nothing is reported, and the callback is not called at all.
            if (bean.money.isNotEmpty()) {
                onAnalysisResult(createTransactionResult(bean))
            }
        }

    }

    /**
     * Fills bean only when the wallet-brand parser finds both a success marker and a parsable
     * amount. Otherwise bean stays untouched, so the caller's money check falls through to the
     * other parsers.
     */
    internal fun analysisWalletBrandPaySuccess(
        contentList: List<String>,
        bean: AnalysisResultInfo
    ) {
        val payInfo = parseWechatWalletBrandPaySuccess(contentList) { text ->
            getMoneyFromText(text)
        }
        if (payInfo != null) {
            bean.money = payInfo.money
            bean.type = TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
            bean.remark = payInfo.remark
            // The remark doubles as a category token and is added only once.
            if (payInfo.remark.isNotEmpty() && !bean.categoryTokens.contains(payInfo.remark)
            ) {
                bean.categoryTokens.add(payInfo.remark)
            }
        }
    }

    /**
     * Copies bean into a WECHAT PAY_RESULT result. The money field carries only the value, with
     * sign, source and currency left empty.
     */
    internal fun createTransactionResult(bean: AnalysisResultInfo): TransactionAnalyzerResult {
        // dateTime is taken at creation, not from bean.dateTime.
        return TransactionAnalyzerResult(
            platform = Platform.WECHAT,
            analyzerType = AnalyzerType.PAY_RESULT,
            source = hashMapOf<String, String>(),
            type = bean.type,
            money = TransactionMoney(
                sign = "",
                source = "",
                value = bean.money,
                currency = ""
            ),
            remark = bean.remark,
            dateTime = System.currentTimeMillis(),
            fromCapitalTokens = bean.fromCapitalTokens,
            toCapitalTokens = bean.toCapitalTokens,
            categoryTokens = bean.categoryTokens,
            discount = bean.discount
        )
    }

    /**
     * 从付款页文本中识别付款账户（优先付款方式 / 付款方式…更改），再解析支付金额
     */
    internal fun handleTransactionAnalysis(
        textStr: String,
        nextStr: String,
        textStr3: String,
        textStr4: String,
        bean: AnalysisResultInfo
    ) {
        // The first branch takes the item just before a "prefer this payment method" line as the
        // account name. The second branch splits a line starting with 优先付款方式 into a card name and
        // number, so name X with number 1234 becomes X(1234).
        when {
            !nextStr.isEmpty() && nextStr in listOf(
                "优先使用此付款方式",
                "优先使用此支付方式付款"
            ) -> {
                paySuccessCapitalName = textStr
            }

            !textStr.isEmpty() && textStr.startsWith("优先付款方式") -> {
                val (cardName, cardNumber) = textStr.extractPaymentDetails()
                if (!cardName.isNullOrEmpty()) {
                    paySuccessCapitalName = if (!cardNumber.isNullOrEmpty()) {
                        "$cardName(${cardNumber})"
                    } else {
                        cardName
                    }
                }
            }
        }
        // This check runs independently of the when above, so it can replace an account set there.
        // It fires on an item ending in 付款方式 followed by one ending in 更改, and reads the account
        // from the third item.
        if (!textStr.isEmpty() && textStr.endsWith(
                "付款方式"
            ) && nextStr.endsWith("更改")
        ) {
            // Wallet balance names are stored as they are. Any other third item is treated as a
            // card name.
            if (textStr3.endsWith("零钱通")) {
                paySuccessCapitalName = "零钱通"
            } else if (textStr3.endsWith("零钱")) {
                paySuccessCapitalName = "零钱"
            } else {
                try {
                    val capitalName = textStr3.trim()
                    // Only the last four characters of the fourth item are appended, e.g. Bank
                    // with 尾号1234 gives Bank(1234). A fourth item shorter than four characters
                    // adds no suffix.
                    val capitalNum = if (textStr4.length >= 4)
                        textStr4.substring(textStr4.length - 4)
                    else ""

                    paySuccessCapitalName = if (capitalNum.isNotEmpty()) {
                        "$capitalName($capitalNum)"
                    } else {
                        capitalName
                    }
                } catch (e: Exception) {
                }
            }
        }
        autoLogger?.let {
            if (it.isOpenLog) it.info("识别-账户：$paySuccessCapitalName")
        }
        //添加账户来源
        if (paySuccessCapitalName.isNotEmpty() && !bean.fromCapitalTokens.contains(paySuccessCapitalName)) {
            bean.fromCapitalTokens.add(paySuccessCapitalName)
        }

        analysisPaySuccess(textStr, nextStr, textStr3, textStr4, bean)
    }

    fun analysisPaySuccess(
        textStr1: String,
        textStr2: String,
        textStr3: String,
        textStr4: String,
        bean: AnalysisResultInfo
    ) {
        // In the first branch, the amount and the currency sign share the item two places after
        // 支付成功, and the middle item becomes remark and category unless it is the 支付 label. A lone
        // sign has length 1, so it fails here and reaches the second branch, which reads the
        // amount from the fourth item.
        if (textStr1 == "支付成功" && textStr3.length > 1
            && (textStr3.contains("￥") || textStr3.contains("\u00A5"))
            && textStr2 != "支付"
        ) {
            //微信支付
            bean.money = getMoneyFromText(textStr3)
            bean.type = TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
            bean.remark = textStr2
            bean.categoryTokens.add(textStr2)
        } else if (textStr1 == "支付成功" && textStr3 == "\u00A5") {
            // ¥ 与金额分开显示，金额在 textStr4
            bean.money = getMoneyFromText(textStr4)
            bean.type = TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
            bean.remark = textStr2
            bean.categoryTokens.add(textStr2)
        }
    }

    fun analysisPaySuccess2(
        textStr1: String,
        textStr2: String,
        bean: AnalysisResultInfo
    ) {
        // Only the sign used in this literal is accepted, at the start of the item right after
        // 支付成功. No remark or category is set.
        if (textStr1 == "支付成功"
            && textStr2.startsWith("￥")
        ) {
            //微信支付
            bean.money = getMoneyFromText(textStr2)
            bean.type = TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
        }
    }
}

/**
 * Finds the first 支付成功 or 支付完成 item, then the first later item containing either yen sign. Returns
 * null if either is missing or parseMoney yields an empty string.
 */
fun parseWechatWalletBrandPaySuccess(
    contentList: List<String>,
    parseMoney: (String) -> String
): WechatWalletBrandPaySuccessInfo? {
    val paySuccessIndex = contentList.indexOfFirst { it == "支付成功" || it == "支付完成" }
    if (paySuccessIndex < 0) {
        return null
    }

    val moneyIndex = ((paySuccessIndex + 1) until contentList.size).firstOrNull { index ->
        val text = contentList[index]
        text.contains("￥") || text.contains("¥")
    } ?: return null

    val moneyText = parseMoney(contentList[moneyIndex])
    if (moneyText.isEmpty()) {
        return null
    }

    // The remark is the first trimmed item strictly between the marker and the amount that passes
    // the filter, e.g. ["支付成功", "完成", "Shop", "¥5"] gives Shop. If no item passes, the remark is
    // empty.
    val remark = contentList.subList(paySuccessIndex + 1, moneyIndex)
        .asSequence()
        .map { it.trim() }
        .firstOrNull(::shouldUseAsWechatWalletBrandRemark)
        .orEmpty()

    return WechatWalletBrandPaySuccessInfo(
        moneyText,
        remark
    )
}

/**
 * Rejects blank text, the bare 支付 label, anything holding an amount, discount or claim prompts,
 * and exact button labels, so only a merchant-like line survives.
 */
fun shouldUseAsWechatWalletBrandRemark(text: String): Boolean {
    val actionTokens = setOf("返回商家", "完成", "返回首页", "查看订单", "继续支付", "关闭")
    return text.isNotBlank() &&
        text != "支付" &&
        !text.contains("￥") &&
        !text.contains("¥") &&
        !text.contains("优惠") &&
        !text.contains("领取") &&
        !actionTokens.contains(text)
}
