/*
 * Reads an order bill-detail screen and turns it into one payment or income record. Each text in
 * the node's list is paired with the text after it. Once the bill-detail header appears,
 * analysisBillDetail reads every later pair and fills in a single shared AnalysisResultInfo. A
 * result is reported only if both an amount and a time were found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.pinduoduo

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
 * 拼多多订单详情解析器
 */
class PinDuoDuoOrderDetailNodeAnalyzer: NodeAnalyzer {

    companion object{
        private const val TAG = "PinDuoDuoTransactionDetailNodeAnalyzer"
    }

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        if (autoLogger?.isOpenLog() == true) {
            autoLogger?.info("[${TAG}]开始解析")
        }
        //节点信息
        val contentList = node.contentList
        val analysisResultBean = AnalysisResultInfo()
        if (contentList.size != 0) {
            var isBill = false
            for (i in contentList.indices) {
                val text1: String = contentList[i]
                // The last text is paired with an empty string, so looking one ahead never goes
                // out of range.
                val text2: String = if (i < contentList.size - 1) {
                    contentList[i + 1]
                } else {
                    ""
                }
            // The flag only ever turns on. Texts before the header are skipped, and the header
            // itself and everything after it are parsed.
            if (text1 == "账单详情" || text1.endsWith("账单详情")) {
                isBill = true
            }
            if (isBill) {
                analysisBillDetail(text1,text2,analysisResultBean)
            }
        }

        // A page with an amount but no parsed time, or a time but no amount, produces no result.
        if (analysisResultBean.money.isNotEmpty() && analysisResultBean.dateTime != 0L) {
            onAnalysisResult(
                TransactionAnalyzerResult(
                    Platform.PIN_DUO_DUO,
                    AnalyzerType.TRANSACTION_DETAIL,
                    hashMapOf<String, String>(),
                    analysisResultBean.type,
                    TransactionMoney("", "", analysisResultBean.money, ""),
                    analysisResultBean.discount,
                    analysisResultBean.categoryTokens,
                    analysisResultBean.fromCapitalTokens,
                    analysisResultBean.toCapitalTokens,
                    analysisResultBean.remark,
                    analysisResultBean.dateTime,

                )
            )
        } else {
            if (autoLogger?.isOpenLog() == true) {
                autoLogger?.info("[${TAG}]money为空或者时间为空" + analysisResultBean.money)
            }
        }
        }else{
            if (autoLogger?.isOpenLog() == true) {
                autoLogger?.info("[${TAG}]contentList.size==0")
            }
        }
    }

    /**
     * 解析账单详情
     */
    fun analysisBillDetail(
        textStr1: String,
        textStr2: String,
        bean: AnalysisResultInfo
    ) {
        // An exception stops the checks for this pair only; fields already set stay set, and the
        // caller moves on to the next pair.
        try {
            // Here the label comes after its value, so the amount is textStr1 and the label is
            // textStr2. The amount is always replaced and the type is set to payment.
            if (textStr2 == "原金额") {
                bean.money = getMoneyFromText(textStr1)
                bean.type = TransactionType.PAY
            }
            if (textStr2 == "当前状态") {
                // This applies only when no amount has been found yet, so an earlier "原金额" amount
                // takes priority. For example, "+5.00" followed by "当前状态" gives income into
                // "多多钱包".
                if (bean.money == "") {
                    bean.money = getMoneyFromText(textStr1)
                    if (textStr1.startsWith("+")) {
                        bean.type = TransactionType.INCOME
                        bean.toCapitalTokens.add("多多钱包")
                    } else {
                        bean.type = TransactionType.PAY
                    }
                }
            }
            //            交易日期
            if (textStr1 == "支付时间" || textStr1 == "到账时间") {
                // Here the label comes first and textStr2 holds the time. The separator decides
                // the pattern: a "-" means yyyy-MM-dd, "年" means the Chinese date form, and
                // anything else means slashes.
                if (textStr2.length > 0) {
                    if (textStr2.contains("-")) {
                        bean.dateTime = dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
                    } else if (textStr2.contains("年")) {
                        bean.dateTime = dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                    } else {
                        bean.dateTime = dateToStamp(textStr2, "yyyy/MM/dd HH:mm:ss")
                    }
                    // If the first pattern leaves the time at 0, the form with "点/分/秒" is tried as
                    // well.
                    if (bean.dateTime == 0L) {
                        bean.dateTime = dateToStamp(textStr2, "yyyy年MM月dd日 HH点mm分ss秒")
                    }
                }
            }

            //            商品详情
            if (textStr1 == "商品详情") {
                if (textStr2.length > 0) {
                    // Several product lines are joined with "-". For example, "A" then "B" gives
                    // "A-B". A line equal to the whole current remark is not added again, so "A"
                    // then "A" stays "A".
                    if (bean.remark.length > 0 && bean.remark != textStr2) {
                        bean.remark = bean.remark + "-" + textStr2
                    } else {
                        bean.remark = textStr2
                    }
                }
                // The category is added once for each product-detail label, even when its value is
                // empty, so the token can repeat.
                bean.categoryTokens.add("购物")
            }

//            支付方式
            if (textStr1 == "支付方式") {
                // All spaces are removed, including inner ones, before the payment method is
                // stored as a source token.
                bean.fromCapitalTokens.add(textStr2.trim().replace(" ", ""))
            }

            if (textStr1 == "支付说明") {
                // The payment note is used only as a fallback, when no amount was found earlier.
                if (bean.money.length==0){
                    val pattern = "支付(\\d+\\.?\\d*)元".toRegex()
                    // 取第一个非 0 的支付金额
                    for (matchResult in pattern.findAll(textStr2)) {

                        // Zero amounts are passed over, e.g. "支付0.00元，支付12.50元" gives "12.50".
                        val value = matchResult.groupValues[1]
                        // Zero amounts are skipped so that the first real payment is kept. A match
                        // that cannot be read as a number throws, and the catch below ends this
                        // pair.
                        if (value.toDouble() == 0.0) {
                            continue
                        } else {
                            bean.money =value
                            bean.type = TransactionType.PAY
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

}
