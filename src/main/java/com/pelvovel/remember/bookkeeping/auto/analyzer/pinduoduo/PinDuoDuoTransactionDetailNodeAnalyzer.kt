/*
 * Reads a transaction-record screen whose fields are single texts of the form label plus value.
 * After the marker "交易成功", or a text ending in "退款成功", each text is checked against four labels:
 * order time, paid amount, product name and payment method. The matches fill one
 * AnalysisResultInfo. After that, any refund text turns the record into income. A result is
 * reported only when an amount and a time are both present.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.pinduoduo

import android.util.Log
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
 * 交易记录
 */
class PinDuoDuoTransactionDetailNodeAnalyzer: NodeAnalyzer {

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
        // An empty list returns early without a result.
        if (contentList.size == 0) {
            if (autoLogger?.isOpenLog() == true) {
                autoLogger?.info("[${TAG}]contentList.size==0")
            }
            return
        }
        var isBill = false
        for (i in contentList.indices) {
            val text1: String = contentList[i]
            // Like the order-detail parser, the flag only turns on, so texts before the first
            // marker are never parsed.
            if (text1 == "交易成功" || text1.endsWith("退款成功")){
                isBill = true
            }
            if (isBill) {
                analysisBillDetail(text1,analysisResultBean)
            }
        }

        // A refund comes back to the user: income, whatever the order lines said.
        if (contentList.any { it.endsWith("退款成功") }) {
            // This check covers the whole list, including texts before the marker, and it
            // overrides the payment type set by the order-time line.
            analysisResultBean.type = TransactionType.INCOME
        }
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
    }

    fun analysisBillDetail(
        textStr1: String,
        bean: AnalysisResultInfo
    ) {
        // The match needs a full-width colon followed by one space. substring(6) removes those six
        // characters, the four-character label plus the colon and the space.
        if (textStr1.startsWith("下单时间： ")){
            val timeStr = textStr1.substring(6).trim()
            Log.e("timeStr",timeStr)
            if (timeStr.length > 0) {
                // The pattern is chosen by separator as in the order-detail parser, but there is
                // no fallback pattern here.
                if (timeStr.contains("-")) {
                    bean.dateTime = dateToStamp(timeStr, "yyyy-MM-dd HH:mm:ss")
                } else if (timeStr.contains("年")) {
                    bean.dateTime = dateToStamp(timeStr, "yyyy年MM月dd日 HH:mm:ss")
                } else {
                    bean.dateTime = dateToStamp(timeStr, "yyyy/MM/dd HH:mm:ss")
                }
            }
            // An order time line marks a payment; analyze turns a refund page into income.
            bean.type = TransactionType.PAY
        }

        // The amount text needs the ASCII "实付:" and at least one comma. For example,
        // "实付:12.50元,共1件" gives the piece "实付:12.50元". If several pieces end in "元", the last one
        // sets the amount.
        if (textStr1.contains("实付:")&&textStr1.contains(",")){
            val split = textStr1.split(",",)
            for (s in split) {
                if (s.endsWith("元")){
                    bean.money = getMoneyFromText(s)
                }
            }

        }

        if (textStr1.startsWith("商品名称：")){
            // Removes the five-character "商品名称：" label. Only the text before the first comma is
            // kept as the remark.
            val str = textStr1.substring(5)
            if (str.contains(",")){
                bean.remark = str.split(",")[0]
            }else{
                bean.remark = str
            }
            // The category is added once for each product-name line.
            bean.categoryTokens.add("购物")
        }

        if (textStr1.startsWith("支付方式：")){
            // Removes the five-character "支付方式：" label. The rest is stored, untrimmed, in
            // toCapitalTokens.
            val str = textStr1.substring(5)
            bean.toCapitalTokens.add(str)
        }

    }

}
