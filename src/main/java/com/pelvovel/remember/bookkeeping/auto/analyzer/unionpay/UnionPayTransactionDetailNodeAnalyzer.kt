/*
 * Reads the text of a UnionPay transaction detail screen, given as an ordered list of node
 * strings, and turns it into one TransactionAnalyzerResult. analyze pairs each string with the one
 * after it, treating the first as a label and the second as its value. It passes each pair to
 * analysisBillDetail or analysisBillDetailV2, which both fill one shared AnalysisResultInfo. The
 * callback runs at most once, after the whole list is read.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.unionpay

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
 * 解析银联/云闪付交易详情页的节点文本
 */
class UnionPayTransactionDetailNodeAnalyzer(private val unionPayAnalyzer: UnionPayAnalyzer) :
    NodeAnalyzer {

    companion object {
        private const val TAG = "UnionPayTransactionDetailNodeAnalyzer"
    }

    /**
     * When nothing usable is found, the callback is not called and the outcome only reaches the
     * log, if autoLogger exists and logging is on.
     */
    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.apply{
            if (isOpenLog) {
                info("[UnionPayTransactionDetailNodeAnalyzer]开始解析")
            }
        }
        //解析信息
        val info = AnalysisResultInfo()
        val contentList = node.contentList
        if (contentList.size != 0) {
            var isStartCaptureBillDetail = false   //是否开始截取账单信息
            for (i in contentList.indices) {
                // The parser is chosen by the list's first string, not the current one, so one
                // parser handles every index. Example: a list starting with 交易详情 sends every pair
                // to analysisBillDetailV2, while a list whose heading appears at index 3 sends
                // pairs from index 3 on to analysisBillDetail.
                when (contentList[0]) {
                    "银联交易详情",
                    "交易详情",
                    "云闪付交易详情" -> {
                        // Only this branch trims, so label matches in analysisBillDetail need
                        // unpadded text.
                        val textStr1 = contentList[i].trim()
                        val textStr2 = if (i < contentList.size - 1) contentList[i + 1].trim() else ""
                        analysisBillDetailV2(i, textStr1, textStr2, info)
                    }
                    else -> {
                        val textStr1 = contentList[i]
                        if (textStr1 == "银联交易详情" ||
                            textStr1 == "云闪付交易详情" ||
                            textStr1 == "交易详情"
                        ) {
                            // Once a heading is seen, the flag stays set, so the heading and
                            // everything after it are parsed and earlier items are skipped.
                            isStartCaptureBillDetail = true
                        }
                        if (!isStartCaptureBillDetail) {
                            continue
                        }
                        val textStr2 = if (i < contentList.size - 1) contentList[i + 1] else ""
                        analysisBillDetail(textStr1, textStr2, info)
                    }
                }
            }
            // dateTime stays 0 when no time label was seen or dateToStamp returned 0, so both an
            // amount and a time are required.
            if (info.money.isNotEmpty() && info.dateTime != 0L) {
                onAnalysisResult(
                    TransactionAnalyzerResult(
                        Platform.UNION_PAY,
                        AnalyzerType.TRANSACTION_DETAIL,
                        hashMapOf(),
                        info.type,
                        TransactionMoney("", "", info.money, ""),
                        info.discount,
                        info.categoryTokens,
                        info.fromCapitalTokens,
                        info.toCapitalTokens,
                        info.remark,
                        info.dateTime
                    )
                )
            } else {
                autoLogger?.apply{
                    if (isOpenLog) {
                        info("[UnionPayTransactionDetailNodeAnalyzer]money为空或者时间为空" + info.money)
                    }
                }
            }
        } else {
            autoLogger?.apply{
                if (isOpenLog) {
                    info("[UnionPayTransactionDetailNodeAnalyzer]contentList.size==0")
                }
            }
        }


    }

    /**
     * Branches are tried in order and only the first match runs for each pair, so any value
     * starting with a currency sign is taken as the amount while money is still empty. The first
     * amount wins: a minus sign sets PAY, a plus sign sets INCOME, and no sign leaves type
     * unchanged, and the label before the amount becomes the remark. Example: ("Coffee",
     * "-¥12.00") sets money from getMoneyFromText, type PAY and remark "Coffee".
     */
    fun analysisBillDetail(textStr1: String, textStr2: String, bean: AnalysisResultInfo) {
        if (bean.money == "" && (textStr2.startsWith("-￥") || textStr2.startsWith("-¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.type = TransactionType.PAY
            bean.remark = textStr1
        } else if (bean.money == "" && (textStr2.startsWith("+￥") || textStr2.startsWith("+¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.type = TransactionType.INCOME
            bean.remark = textStr1
        } else if (bean.money == "" && (textStr2.startsWith("￥") || textStr2.startsWith("¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.remark = textStr1
        } else if (textStr1 == "订单时间" || textStr1 == "退款时间" || textStr1 == "交易时间" || textStr1 == "扣款时间") {
            if (textStr2.count() > 0) {
                // The 延迟扣费| marker is stripped before parsing. A dash selects the numeric pattern,
                // and anything else uses the 年月日 pattern.
                val payTime = textStr2.replace("延迟扣费|", "")
                bean.dateTime = if (payTime.contains("-")) {
                    //支持年月日采用“-”分割，e.g: 2024-07-14 20:30:51
                    super.dateToStamp(payTime, "yyyy-MM-dd HH:mm:ss")
                } else {
                    //其他情况默认按照年月日分割
                    super.dateToStamp(payTime, "yyyy年MM月dd日 HH:mm:ss")
                }
                // A result of 0 counts as a failed parse, so a dashed time without seconds, such
                // as 2024-07-14 20:30, is retried at minute precision.
                if (bean.dateTime == 0L && payTime.contains("-")) {
                    bean.dateTime = super.dateToStamp(payTime, "yyyy-MM-dd HH:mm")
                }
                // Only 订单时间 implies a payment here, and the other time labels keep the type set
                // earlier.
                if (textStr1 == "订单时间") {
                    bean.type = TransactionType.PAY
                }
            } else if (textStr2.contains("年") && textStr2.contains("月") && textStr2.contains("日")) {

                bean.dateTime = super.dateToStamp(textStr2.replace("延迟扣费|", ""), "yyyy年MM月dd日 HH:mm:ss")
            }
        }  else if (textStr1 == "付款方式" || textStr1 == "退款方式" || textStr1 == "卡号") {
            // Refund methods go to toCapitalTokens, while payment methods and card numbers go to
            // fromCapitalTokens, each added only once. 付款方式 and 退款方式 also overwrite type, so a
            // later one overrides an earlier sign-based type.
            if (textStr1 == "退款方式") {
                if (!bean.toCapitalTokens.contains(textStr2)) {
                    bean.toCapitalTokens.add(textStr2)
                }
            } else {
                if (!bean.fromCapitalTokens.contains(textStr2)) {
                    bean.fromCapitalTokens.add(textStr2)
                }
            }

            if (textStr1 == "付款方式") {
                //付款方式才更新type
                bean.type = TransactionType.PAY
            }
            if (textStr1 == "退款方式") {
                bean.type = TransactionType.INCOME
            }
        } else if (textStr1 == "收款方") {
            // The payee is joined to the remark with a dash unless the remark already contains it.
            // Example: remark "Coffee" with payee "Mall" gives "Coffee-Mall".
            if (!bean.remark.contains(textStr2)) {
                if (bean.remark.length > 0) {
                    bean.remark = bean.remark + "-" + textStr2
                } else {
                    bean.remark = textStr2
                }

            }
        } else if (textStr1 == "账单" && textStr2 == "筛选") {
        }
    }


    /**
     * Handles the trimmed pairs of a list that starts with a detail heading. Unlike
     * analysisBillDetail, it fills money only from a minus-prefixed amount, it collects
     * categories, and it can also take type from 交易类别. Several labels set type, so the one latest
     * in the list wins.
     */
    fun analysisBillDetailV2(
        position: Int,
        textStr1: String,
        textStr2: String,
        bean: AnalysisResultInfo
    ) {

        if (bean.money == "" && (textStr2.startsWith("-￥") || textStr2.startsWith("-¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.type = TransactionType.PAY
            bean.remark = textStr1
        } else if (textStr1 == "订单时间" || textStr1 == "交易时间" || textStr1 == "扣款时间") {
            val payTime = textStr2.replace("延迟扣费|", "")
            if (payTime.count() > 0) {
                if (payTime.contains("-")) {
                    //支持年月日采用“-”分割，e.g: 2024-07-14 20:30:51
                    bean.dateTime = super.dateToStamp(payTime, "yyyy-MM-dd HH:mm:ss")
                    if (bean.dateTime == 0L) {
                        bean.dateTime = super.dateToStamp(payTime, "yyyy-MM-dd HH:mm")
                    }
                } else {
                    //其他情况默认按照年月日分割
                    bean.dateTime = super.dateToStamp(payTime, "yyyy年MM月dd日 HH:mm:ss")
                }
                // Here 交易时间, rather than 订单时间, marks the transaction as a payment.
                if (textStr1 == "交易时间") {
                    bean.type = TransactionType.PAY
                }
            } else if (textStr2.contains("年") && textStr2.contains("月") && textStr2.contains("日")) {
                bean.dateTime =
                    super.dateToStamp(textStr2.replace("延迟扣费|", ""), "yyyy年MM月dd日 HH:mm:ss")
            }
        } else if (textStr1 == "卡号") {
            if (!bean.fromCapitalTokens.contains(textStr2)) {
                bean.fromCapitalTokens.add(textStr2)
            }
        } else if (textStr1 == "交易类别") {
            //如果是消费
            when (textStr2) {
                "消费" -> {
                    // Any 交易类别 value other than 消费, 收入 or 退款 leaves type as it was.
                    bean.type = TransactionType.PAY
                } "收入", "退款" -> {
                    bean.type = TransactionType.INCOME
                }
            }
        } else if (textStr1 == "分类") {
            // Categories are collected once each, in list order.
            if (!bean.categoryTokens.contains(textStr2)) {
                bean.categoryTokens.add(textStr2)
            }
        } else if (textStr1 == "收款方") {
            if (!bean.remark.contains(textStr2)) {
                if (bean.remark.length > 0) {
                    bean.remark = bean.remark + "-" + textStr2
                } else {
                    bean.remark = textStr2
                }
            }
        }
    }

}
