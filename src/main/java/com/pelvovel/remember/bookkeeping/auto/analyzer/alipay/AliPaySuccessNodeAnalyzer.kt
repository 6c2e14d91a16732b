/*
 * Turns the text entries scraped from an Alipay payment-result screen into a single payment
 * record. analyze filters by page name and then walks every position of the content list through
 * analysisPaySuccess. That method fills one shared AnalysisResultInfo by matching a label and the
 * one to three entries that follow it. analyze then optionally subtracts a discount from an order
 * amount and reports the record through the callback. Money is first-write-wins across the walk,
 * while time and remark are overwritten by each later match, so the order of entries on screen
 * decides the outcome.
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
import java.util.Locale
import kotlin.math.abs

/**
 * 描述: 支付宝支付成功界面的Node解析
 */
class AliPaySuccessNodeAnalyzer(private val aliPayAnalyzer: AliPayAnalyzer) : NodeAnalyzer {
    companion object {
        private const val TAG = "AliPaySuccessNodeAnalyzer"
    }


    /**
     * Reports at most one result per call, and only when a money string was found. Every rejected
     * path just logs, except the password prompt, which returns silently.
     */
    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.run {
            if (isOpenLog) info("[$TAG]开始解析")
        }

        // Only the listed Alipay pages are parsed; any other page name is logged and ignored.
        if (node.currentPageName == AliPayAnalyzer.NFC_PAY_SUCCESS_PAGE
            || node.currentPageName == AliPayAnalyzer.NFC_PAY_START_PAGE
            || node.currentPageName == AliPayAnalyzer.paySuccessActivity
            || node.currentPageName == AliPayAnalyzer.MspUniRenderActivity
            || node.currentPageName == AliPayAnalyzer.xRiverActivity
            || node.currentPageName == AliPayAnalyzer.xRiverLite2
        ) {
            val contentList = node.contentList

            if (contentList.isNotEmpty()) {
                // A first entry equal to the password prompt text causes the whole node to be
                // dropped without logging.
                if (contentList[0] != "请输入支付密码") {
                    val resultData = AnalysisResultInfo()
                    // One AnalysisResultInfo is shared by all positions, so matches at different
                    // indexes accumulate into it. The size check means lists with fewer than three
                    // entries are never parsed, leave money empty and end in the log branch.
                    for (i in 0 until contentList.size) {
                        if (contentList.size >= 3) {
                            analysisPaySuccess(contentList, i, resultData)
                        }
                    }
                    var order = false
                    var paySuccess = false
                    // paySuccess becomes true when a success label appears or when any entry looks
                    // like "支出…元". It only decides whether the discount adjustment below runs.
                    if (contentList.contains("支付成功") ||
                        contentList.contains("转账成功") ||
                        contentList.contains("轉帳成功") ||
                        contentList.contains("充值成功") ||
                        contentList.contains("交易成功") ||
                        (contentList.any {
                            it.startsWith("支出") && it.endsWith(
                                "元"
                            )
                        })
                    ) {
                        paySuccess = true
                    }

                    if (contentList.contains("订单金额") || contentList.contains(
                            "訂單金額"
                        )
                    ) {
                        order = true
                    }
                    // The adjustment runs only on screens with an order-amount label and no
                    // success marker, and only when both money and discount were filled during the
                    // walk.
                    if (!paySuccess && order && resultData.money.isNotEmpty() && resultData.discount.isNotEmpty()) {
                        val rawMoneyStr = resultData.money
                        val rawDisStr = resultData.discount

                        // try plain then fallback to parsed numeric (digits + dot)
                        val moneyDouble: Double? = rawMoneyStr.toDoubleOrNull()
                            ?: rawMoneyStr.let { getMoneyFromText(it).toDoubleOrNull() }
                        val disDouble: Double? = rawDisStr.toDoubleOrNull()
                            ?: rawDisStr.let { getMoneyFromText(it).toDoubleOrNull() }

                        if (moneyDouble != null && disDouble != null) {
                            // 转为绝对值再相减，避免优惠金额传负值时数值翻倍的问题
                            val result = (moneyDouble - abs(disDouble)).coerceAtLeast(0.0)
                            // Locale.US keeps a dot as the decimal separator regardless of the
                            // device locale.
                            resultData.money = String.format(Locale.US, "%.2f", result)
                        }

                    }
                    // In this file money is only assigned in branches that also stamp dateTime, so
                    // a non-empty money implies a time was set.
                    if (resultData.money.length > 0) {
                        onAnalysisResult(
                            TransactionAnalyzerResult(
                                platform = Platform.ALIPAY,
                                AnalyzerType.PAY_RESULT,
                                source = HashMap(),
                                type = TransactionType.PAY,
                                money = TransactionMoney("", "", resultData.money, ""),
                                discount = resultData.discount,
                                categoryTokens = resultData.categoryTokens,
                                fromCapitalTokens = resultData.fromCapitalTokens,
                                toCapitalTokens = resultData.toCapitalTokens,
                                remark = resultData.remark,
                                dateTime = resultData.dateTime
                            )
                        )
                    } else {
                        autoLogger?.run { if (isOpenLog) info("[$TAG]money为空或者时间为空") }
                    }
                }
            } else {
                autoLogger?.run { if (isOpenLog) info("[$TAG]contentList.size==0") }
            }
        } else {
            autoLogger?.run { if (isOpenLog) info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}") }
        }
    }

    /**
     * Spaces are removed first. The pattern accepts an optional leading minus or fullwidth ￥,
     * digits, up to two decimals and an optional trailing 元. "0.10" and "-12元" pass, "1.234"
     * fails, and so does "¥5", since only the fullwidth sign is in the class.
     */
    private fun looksLikeMoney(raw: String): Boolean {
        val str = raw.replace(" ", "")
        // 数字、可带小数、可能前加符号、可能后跟元
        val regex = Regex("^[-￥]?[0-9]+(\\.[0-9]{1,2})?(元)?$")
        return str.matches(regex)
    }

    /**
     * Examines the entry at index plus up to three following entries, testing label patterns in
     * priority order. It is called once per index from analyze, so a later index can overwrite
     * remark and dateTime but never a money value already set.
     */
    fun analysisPaySuccess(
        contentList: List<String>,
        index: Int,
        bean: AnalysisResultInfo,
    ) {
        // Positions past the end read as empty strings, so the tail of the list is examined
        // without bounds errors.
        val currentTag = if (index >= 0 && index < contentList.size) contentList[index] else ""
        val nextTag = if ((index + 1) >= 0 && (index + 1) < contentList.size) contentList[index + 1] else ""
        val nextnextTag = if ((index + 2) >= 0 && (index + 2) < contentList.size) contentList[index + 2] else ""
        val nextnextnextTag = if ((index + 3) >= 0 && (index + 3) < contentList.size) contentList[index + 3] else ""
        //默认解析类型为支出
        bean.analyzerType = AnalyzerType.PAY_RESULT
        bean.platform = Platform.ALIPAY
        // Four layouts are handled after a success label: a lone currency sign followed by the
        // amount, an amount containing the sign, an amount one entry later with a leading sign, or
        // a bare number. Example: ["支付成功","￥","12.50","超市"] gives money from "12.50" and remark
        // "超市".
        if (currentTag == "支付成功" || currentTag == "转账成功" || currentTag == "轉帳成功" || currentTag == "充值成功") {
            if (nextTag == "￥" || nextTag == "¥") {
                //记录金额
                val money = getMoneyFromText(nextnextTag)
                if (bean.money == "") {
                    bean.money = money
                }
                // The timestamp is the parse time, not a time read from the screen.
                bean.dateTime = System.currentTimeMillis()
                bean.remark = nextnextnextTag
            } else if (nextTag.contains("￥") || nextTag.contains("¥")) {
                //记录金额
                val money = getMoneyFromText(nextTag)

                if (bean.money == "") {
                    bean.money = money
                }
                bean.dateTime = System.currentTimeMillis()
                bean.remark = nextnextTag

            } else if (nextnextTag.startsWith("￥") || nextnextTag.startsWith("¥")) {
                //记录金额
                val money = getMoneyFromText(nextnextTag)
                if (bean.money == "") {
                    bean.money = money
                }
                bean.dateTime = System.currentTimeMillis()
                bean.remark = nextTag
            } else {
                // 方案A：如果 nextTag 看起来像数字金额（如 "0.10"），则把它当作金额
                if (looksLikeMoney(nextTag)) {
                    val money = getMoneyFromText(nextTag)
                    // nextnextTag 不是「交易方式」时作为备注
                    if (nextnextTag != "交易方式") {
                        bean.remark = nextnextTag
                    }
                    bean.dateTime = System.currentTimeMillis()
                    if (bean.money == "") {
                        bean.money = money
                    }
                } else if (nextnextTag == "交易方式") {
                    //记录金额
                    val money = getMoneyFromText(nextTag)

                    // nextTag failed the money pattern but still goes through getMoneyFromText,
                    // and remark is left untouched.
                    if (bean.money == "") {
                        bean.money = money
                    }
                    bean.dateTime = System.currentTimeMillis()

                }
            }
        } else if (
            nextTag.startsWith("支出")
            && nextTag.endsWith("元")
        ) {
            //记录金额
            val money = getMoneyFromText(nextTag)
            // Here the current entry is whatever precedes a "支出…元" line, and it becomes the
            // remark.
            if (bean.money == "") {
                bean.money = money
            }
            bean.dateTime = System.currentTimeMillis()
            bean.remark = currentTag

        } else if ((currentTag == "订单金额" || currentTag == "訂單金額") && bean.money == "") {
            // Reached only while money is still empty, so an order amount never overrides an
            // amount found at an earlier index.
            val money = getMoneyFromText(nextTag)
            if (bean.money == "") {
                bean.money = money
            }
            bean.dateTime = System.currentTimeMillis()
            bean.remark = nextnextTag
        }

        // Runs at every index whichever branch matched. This method never writes discount itself,
        // so the discount used in analyze depends on this call.
        AliPayAnalyzer.accumulateDiscount(bean, contentList, index)

        // 付款方式/交易方式 后面的内容记为支出账户
        if (currentTag == "付款方式" || currentTag == "交易方式") {
            // The trimmed payment-method text is added once; repeats at later indexes are skipped.
            val paymentToken = nextTag.trim()
            if (!bean.fromCapitalTokens.contains(paymentToken)) {
                bean.fromCapitalTokens.add(paymentToken)
            }
        }

    }

}
