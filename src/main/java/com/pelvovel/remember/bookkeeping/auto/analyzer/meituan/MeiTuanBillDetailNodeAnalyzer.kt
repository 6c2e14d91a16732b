/*
 * Turns the text list of a Meituan bill-detail page into one transaction result. analyze first
 * checks the page name, a non-empty list and the page's marker labels. analysisBillDetail then
 * fills an AnalysisResultInfo from label/value pairs and the first amount-like text. Only a result
 * with money and a nonzero time reaches the callback. The amount, merchant and field lookups all
 * work on positions in the same list, so the merchant is found by scanning relative to the
 * amount's index.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.meituan

import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

/**
 * 美团消费详情
 */
class MeiTuanBillDetailNodeAnalyzer : NodeAnalyzer {

    companion object {
        private const val TAG = "MeiTuanBillDetailNodeAnalyzer"
    }

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        if (node.currentPageName != MeiTuanAnalyzer.EHContainerActivity) {
            autoLogger?.apply {
                if (isOpenLog) {
                    info("[$TAG]currentPageName条件不满足${node.currentPageName}")
                }
            }
            return
        }
        val contentList = node.contentList
        if (contentList.isEmpty()) {
            autoLogger?.apply {
                if (isOpenLog) {
                    info("[$TAG]contentList.size==0")
                }
            }
            return
        }
        if (!looksLikeBillDetailPage(contentList)) {
            autoLogger?.apply {
                if (isOpenLog) {
                    info("[$TAG]账单详情特征不满足")
                }
            }
            return
        }
        val bean = AnalysisResultInfo()
        analysisBillDetail(contentList, bean)
        // dateTime stays 0 when neither time label is present, so a page with no money or no time
        // is dropped without a callback.
        if (bean.money.isEmpty() || bean.dateTime == 0L) {
            autoLogger?.apply {
                if (isOpenLog) {
                    info("[$TAG]money为空或者时间为空${bean.money}")
                }
            }
            return
        }

        // Only the parsed amount goes into TransactionMoney; its other three slots are left empty.
        onAnalysisResult.invoke(
            TransactionAnalyzerResult(
                Platform.MEI_TUAN,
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
    }

    fun analysisBillDetail(contentList: List<String>, bean: AnalysisResultInfo) {
        bean.analyzerType = AnalyzerType.TRANSACTION_DETAIL
        // PAY is the default and is replaced only when an amount token is found.
        bean.type = TransactionType.PAY
        bean.categoryTokens.add("美团")

        parseAmount(contentList)?.let { amountToken ->
            bean.money = getMoneyFromText(amountToken.text)
            // A leading plus, as in "+12.50", marks income; "-12.50" or "12.50" stays PAY.
            bean.type = if (amountToken.text.trim().startsWith("+")) {
                TransactionType.INCOME
            } else {
                TransactionType.PAY
            }
            bean.remark = parseMerchant(contentList, amountToken.index)
        }

        parseNextValue(contentList, "支付方式")?.let { paymentInfo ->
            val paymentMethod = paymentInfo.trim().replace(" ", "")
            if (paymentMethod.isNotEmpty()) {
                bean.fromCapitalTokens.add(paymentMethod)
            }
        }

        parseNextValue(contentList, "下单时间")?.let { orderTime ->
            bean.dateTime = dateToStamp(orderTime.trim(), "yyyy-MM-dd HH:mm:ss")
        }

        // Order time wins: the payment time is used only when the order time left dateTime at 0.
        parseNextValue(contentList, "支付时间")?.let { payTime ->
            if (bean.dateTime == 0L) {
                bean.dateTime = dateToStamp(payTime.trim(), "yyyy-MM-dd HH:mm:ss")
            }
        }

        parseNextValue(contentList, "消费场景")?.let { scene ->
            if (scene.isNotEmpty() && !bean.categoryTokens.contains(scene)) {
                bean.categoryTokens.add(scene)
            }
            // A scene containing 外卖 also adds the fixed token 美团外卖, which becomes the remark
            // fallback below when no merchant was found.
            if (scene.contains("外卖") && !bean.categoryTokens.contains("美团外卖")) {
                bean.categoryTokens.add("美团外卖")
            }
        }

        if (bean.remark.isEmpty() && bean.categoryTokens.contains("美团外卖")) {
            bean.remark = "美团外卖"
        }
    }

    /**
     * All conditions must hold: the three fixed labels, plus either the success status or the
     * payment-method label.
     */
    private fun looksLikeBillDetailPage(contentList: List<String>): Boolean {
        return contentList.contains("账单详情") &&
            contentList.contains("交易单号") &&
            contentList.contains("下单时间") &&
            (contentList.contains("支付成功") || contentList.contains("支付方式"))
    }

    private fun parseAmount(contentList: List<String>): AmountToken? {
        // Only the first status label counts. Amounts above it are searched first; if there are
        // none, the whole list is rescanned from the start. For example, in
        // ["全部账单","Shop","-25.00","支付成功","1.00"] the token found is at index 2.
        val terminalIndex = contentList.indexOfFirst {
            it == "支付成功" || it == "交易成功" || it == "退款成功"
        }
        val endIndex = if (terminalIndex >= 0) terminalIndex else contentList.size

        for (index in 0 until endIndex) {
            val text = contentList[index].trim()
            if (isLikelyAmountText(text)) {
                return AmountToken(index, text)
            }
        }

        contentList.forEachIndexed { index, rawText ->
            val text = rawText.trim()
            if (isLikelyAmountText(text)) {
                return AmountToken(index, text)
            }
        }
        return null
    }

    private fun isLikelyAmountText(text: String): Boolean {
        // Text with no dot, sign or yuan prefix is rejected before the regex, so plain integers
        // such as "12" never count. "1,234.5" and "¥30" pass both checks.
        if (!text.contains(".") && !text.startsWith("+") && !text.startsWith("-") && !text.startsWith("¥") && !text.startsWith("￥")) {
            return false
        }
        return Regex("^[+-]?[¥￥]?(\\d{1,3}(,\\d{3})*|\\d+)(\\.\\d{1,2})?$").matches(text)
    }

    private fun parseMerchant(contentList: List<String>, amountIndex: Int): String {
        // Takes the first valid line after the last 全部账单 that comes before the amount. Otherwise
        // it walks back from the amount and takes the nearest valid line. It returns "" when no
        // valid line exists.
        val allBillsIndex = contentList.subList(0, amountIndex).indexOfLast { it == "全部账单" }
        if (allBillsIndex >= 0) {
            for (index in allBillsIndex + 1 until amountIndex) {
                val candidate = contentList[index].trim()
                if (isValidMerchant(candidate)) {
                    return candidate
                }
            }
        }

        for (index in amountIndex - 1 downTo 0) {
            val candidate = contentList[index].trim()
            if (isValidMerchant(candidate)) {
                return candidate
            }
        }
        return ""
    }

    /**
     * Rejects page chrome labels and amount-like text so that they are never taken as the
     * merchant.
     */
    private fun isValidMerchant(text: String): Boolean {
        return text.isNotEmpty() &&
            text != "账单详情" &&
            text != "返回" &&
            text != "全部账单" &&
            !isLikelyAmountText(text)
    }

    private fun parseNextValue(contentList: List<String>, key: String): String? {
        val index = contentList.indexOf(key)
        // Returns null when the key is missing or is the last element. Only the key's first
        // occurrence is used.
        if (index < 0 || index >= contentList.size - 1) {
            return null
        }
        return contentList[index + 1]
    }

    /**
     * Keeps the amount's list position so that the merchant search can scan backward from it.
     */
    private data class AmountToken(
        val index: Int,
        val text: String
    )
}
