/*
 * Extracts a payment from the text entries of an Alipay offline (NFC) payment-success screen.
 * analyze visits every index, and analysisPaySuccess fills one shared AnalysisResultInfo across
 * those calls. A success keyword starts a bounded look-ahead for the amount and remark. Every
 * index is also fed to the shared discount accumulator. A payment-method label adds the entry
 * after it as a source capital token. A result is emitted only when an amount was found; the
 * helpers normalize tokens, accept amounts only in a currency or plain-number shape, and choose a
 * remark from the non-amount, non-button texts.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.alipay

import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

/***
 * 支付宝线下扫码（NFC）交易成功节点解析器。
 */
class AliPaySuccessNFCNodeAnalyzer : NodeAnalyzer {


    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.apply {
            if (isOpenLog()) {
                info("[$TAG]开始解析")
            }
        }

        //拿到控件的所有列表
        val contentList = node.contentList
        if (contentList.size == 0) {
            autoLogger?.apply {
                if (isOpenLog()) {
                    info("[$TAG]contentList.size==0")
                }
            }
            return
        }


        val bean = AnalysisResultInfo()
        // State builds up in bean across indices. A list with fewer than four entries is never
        // parsed, so money stays empty and nothing is reported.
        for (i in 0 until contentList.size) {
            if (contentList.size >= 4) {
                analysisPaySuccess(contentList, i, bean)
            }

        }

        // Only money decides whether a result is sent. Discount and tokens gathered without an
        // amount produce nothing.
        if (bean.money.isNotEmpty()) {
            onAnalysisResult(TransactionAnalyzerResult(
                platform = Platform.ALIPAY,
                AnalyzerType.PAY_RESULT,
                HashMap(),
                type = TransactionType.PAY,
                money = TransactionMoney("", "", bean.money, ""),
                discount = bean.discount,
                categoryTokens = bean.categoryTokens,
                fromCapitalTokens = bean.fromCapitalTokens,
                toCapitalTokens = bean.toCapitalTokens,
                remark = bean.remark,
                dateTime = bean.dateTime,
            ))
        } else {
            autoLogger?.apply {
                if (isOpenLog()) {
                    info("[$TAG]money为空或者时间为空")
                }
            }
        }


    }


    /**
     * Called once per index in order, with bean carrying state between calls, so a later index can
     * add to what earlier ones found.
     */
    fun analysisPaySuccess(contentList: List<String>, index: Int, bean: AnalysisResultInfo) {
        val text = contentList.getOrElse(index) { "" }
        val nextValue = contentList.getOrElse(index + 1) { "" }
        bean.analyzerType =  AnalyzerType.PAY_RESULT
        bean.platform = Platform.ALIPAY

        /**
         * 支付成功
         */
        if (text in SUCCESS_KEYWORDS) {
            val successMatch = findSuccessMatch(contentList, index)
            if (successMatch != null) {
                // The first amount found wins. A later success keyword can still overwrite the
                // remark and the time.
                if (bean.money.isEmpty()) {
                    bean.money = successMatch.money
                }

                // The time is the moment of parsing, not a time read from the screen.
                bean.dateTime = System.currentTimeMillis()
                //如果备注信息不为空
                if(successMatch.remark.isNotEmpty()){
                    bean.remark = successMatch.remark
                    if(!bean.categoryTokens.contains(successMatch.remark)){
                        bean.categoryTokens.add(successMatch.remark)
                    }
                }
            }
        }



        // Runs for every index, not only near a keyword, so a negative amount anywhere in the list
        // is added to the discount.
        AliPayAnalyzer.accumulateDiscount(bean, contentList, index)


        //付款方式或交易方式
        if (text == "付款方式" || text == "交易方式") {
            // When the label is the last entry, nextValue is "" and an empty token can be added.
            val value = nextValue.trim()
            if (!bean.fromCapitalTokens.contains(value)) {
                bean.fromCapitalTokens.add(value)
            }
        }

    }

    /**
     * 在成功关键字之后的窗口内查找金额与备注。
     */
    private fun findSuccessMatch(contentList: List<String>, successIndex: Int): SuccessMatch? {
        // Scans at most SUCCESS_LOOKAHEAD_WINDOW entries after the keyword, clipped to the end of
        // the list. Example: with the keyword at index 3 of six entries, indices 4 and 5 are
        // scanned.
        val maxIndex = minOf(
            contentList.lastIndex,
            successIndex + SUCCESS_LOOKAHEAD_WINDOW
        )
        val beforeMoneyCandidates = mutableListOf<String>()

        var index = successIndex + 1
        while (index <= maxIndex) {
            val token = normalizeToken(contentList[index])

            if (token.isEmpty()) {
                index++
                continue
            }

            // When a currency symbol stands alone, the amount is read from the following entry,
            // and the remark search after the amount starts past that entry.
            if (token == "¥" || token == "￥") {
                if (index + 1 <= maxIndex) {
                    val moneyAfterSymbol = getMoneyFromText(contentList[index + 1])
                    if (moneyAfterSymbol.isNotEmpty()) {
                        return SuccessMatch(
                            money = moneyAfterSymbol,
                            remark = pickRemarkCandidate(
                                beforeMoneyCandidates = beforeMoneyCandidates,
                                contentList = contentList,
                                startIndex = index + 2,
                                endIndex = maxIndex
                            )
                        )
                    }
                }
            }

            // A token that already has an amount shape ends the scan. Any texts seen before it are
            // passed on as remark candidates.
            val money = extractAmountToken(token)
            if (money.isNotEmpty()) {
                return SuccessMatch(
                    money = money,
                    remark = pickRemarkCandidate(
                        beforeMoneyCandidates = beforeMoneyCandidates,
                        contentList = contentList,
                        startIndex = index + 1,
                        endIndex = maxIndex
                    )
                )
            }

            if (shouldUseAsRemarkCandidate(token)) {
                beforeMoneyCandidates.add(token)
            }

            index++
        }

        return null
    }

    private fun pickRemarkCandidate(
        beforeMoneyCandidates: List<String>,
        contentList: List<String>,
        startIndex: Int,
        endIndex: Int
    ): String {
        // The candidate nearest before the amount is preferred; otherwise the first qualifying
        // entry after the amount within the window is used, or "" if there is none. Example: for
        // "支付成功", "Shop", "¥", "12.00", the remark is "Shop" when "12.00" yields money.
        beforeMoneyCandidates.lastOrNull()?.let { return it }

        for (index in startIndex..endIndex) {
            val token = normalizeToken(contentList.getOrElse(index) { "" })
            if (shouldUseAsRemarkCandidate(token)) {
                return token
            }
        }

        return ""
    }

    /**
     * Rejects success keywords, button labels and anything with an amount shape.
     */
    private fun shouldUseAsRemarkCandidate(token: String): Boolean {
        if (token.isEmpty()) return false
        if (token in SUCCESS_KEYWORDS) return false
        if (token in IGNORE_REMARK_TOKENS) return false
        return extractAmountToken(token).isEmpty()
    }

    /**
     * A token is accepted only when getMoneyFromText gives a value and the token also starts with
     * ¥ or ￥ or matches MONEY_TOKEN_REGEX. Text with a number mixed into other words fails this
     * shape check.
     */
    private fun extractAmountToken(token: String): String {
        if (token.isEmpty()) return ""
        if (token == "¥" || token == "￥") return ""

        val candidateMoney = getMoneyFromText(token)
        if (candidateMoney.isEmpty()) return ""

        val compact = token.replace(" ", "")
        if (
            compact.startsWith("¥") ||
            compact.startsWith("￥") ||
            MONEY_TOKEN_REGEX.matches(compact)
        ) {
            return candidateMoney
        }

        return ""
    }

    private fun normalizeToken(token: String): String {
        // A no-break space becomes an ordinary space, so trim can remove it.
        return token.replace("\u00A0", " ").trim()
    }

    /**
     * The remark may be empty when no candidate qualifies.
     */
    private data class SuccessMatch(
        val money: String,
        val remark: String
    )



    companion object {
        private const val TAG = "AliPaySuccessNFCNodeAnalyzer"
        private const val SUCCESS_LOOKAHEAD_WINDOW = 5
        private val SUCCESS_KEYWORDS = setOf(
            "支付成功",
            "付款成功",
            "交易成功"
        )
        /**
         * Button labels that must never become a remark.
         */
        private val IGNORE_REMARK_TOKENS = setOf(
            "回首页",
            "返回首页",
            "完成",
            "关闭",
            "知道了",
            "确定",
            "继续付款",
            "再来一笔",
            "查看详情",
            "收起"
        )
        /**
         * Matches an optional sign, digits, up to two decimals and an optional 元. Example: "12",
         * "-3.5" and "8.00元" match, while "1.234" and "1,000" do not.
         */
        private val MONEY_TOKEN_REGEX = Regex("^[+-]?[0-9]+(\\.[0-9]{1,2})?(元)?$")
    }


}
