/*
 * Turns the text lines of a JingDong payment-success page or cashier pop-up into a pay
 * transaction. analyze checks the page name, then walks each line paired with the one after it. It
 * takes the paying method from a "已选中" line and hands each pair to analysisPaySuccess, which fills
 * a single AnalysisResultInfo with amount, type, time, remark and category. A result goes to the
 * callback only when an amount was found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.jingdong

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
 * 京东支付成功后解析器
 */
class JingDongSuccessNodeAnalyzer(private val jingDongAnalyzer: JingDongAnalyzer) :
    NodeAnalyzer {
    companion object {
        private const val TAG = "JingDongSuccessNodeAnalyzer"
        /**
         * Shared by every instance and kept between analyze calls. Nothing shown clears it, so a
         * method picked on the cashier pop-up is still added when the success page is analyzed
         * later.
         */
        private var paySuccessCapitalName = "";
    }


    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.let { if (it.isOpenLog) it.info("[${JingDongSuccessNodeAnalyzer.TAG}]开始解析") }
        // Any other page returns without calling onAnalysisResult.
        if (node.currentPageName != JingDongAnalyzer.getPaySuccessActivity() //支付完成
            && node.currentPageName != JingDongAnalyzer.getCashierPayPopActivity() //支付弹窗
        ) {
            autoLogger?.let { if (it.isOpenLog) it.info(
                "[${JingDongSuccessNodeAnalyzer.TAG}]lastWindowStateChangedClassName条件不满足${
                    node.currentPageName
                }"
            ) }
            return
        }

        //paySuccessActivity
        //支付成功
        //交易完成
        //class:android.widget.TextView txt:支付成功
        //class:android.widget.TextView txt:支付（消费）
        //class:android.widget.TextView txt:￥0.01
        //class:android.widget.TextView txt:交易时间: 06月18日 11:16:44
        //class:android.widget.TextView txt:更多
        //class:android.widget.TextView txt:已选中微付分-由中国邮政储蓄银行自营发放
        //class:android.widget.TextView txt:消费时领优惠，下次消费再享受返现
        //class:android.widget.TextView txt:￥0.01
        //class:android.widget.TextView txt:京豆不足
        //class:android.widget.TextView txt:通知有礼

        //cashierPayPopActivity

        //选择支付方式
        //微付分（2.85元优惠）
        //服务费￥0.01（￥0经营性微笑服务商）
        //已选中 微付分（额度不足？选择其他方式支付）
        //线下支付

        val contentList: ArrayList<String> = node.contentList
        //微付分（2.85元优惠）
        //服务费￥0.01（￥0经营性微笑服务商）
        //已选中 微付分（额度不足？选择其他方式支付）
        //京豆不足
        //通知有礼

        val bean = AnalysisResultInfo()
        if (contentList.size != 0) {
            for (i in 0 until contentList.size) {
                // Lists of one or two lines never reach analysisPaySuccess, so money stays empty
                // and only the log line fires.
                if (contentList.size >= 3) {
                    var textStr1 = contentList[i]
                    // The last line is paired with an empty string.
                    val textStr2 =
                        if (i < contentList.size - 1) contentList[i + 1] else ""
                    // Lines containing "服务费" are excluded. Otherwise any "白条" line maps to "京东白条",
                    // and other lines lose their first three characters: "已选中 微付分（额度不足？选择其他方式支付）"
                    // becomes " 微付分（额度不足？选择其他方式支付）", with the leading space kept.
                    if (textStr1.startsWith("已选中") && !textStr1.contains("服务费")) {
                        textStr1 = if (textStr1.contains("白条")) {
                            "京东白条"
                        } else {
                            try {
                                textStr1.substring(3, textStr1.length)
                            } catch (e: Exception) {
                                textStr1
                            }
                        }
                        paySuccessCapitalName = textStr1
                    }
                    // This runs on every line, so a remembered method is added once even when this
                    // list has no "已选中" line.
                    if (paySuccessCapitalName.isNotEmpty() && !bean.fromCapitalTokens.contains(paySuccessCapitalName)) {
                        bean.fromCapitalTokens.add(paySuccessCapitalName)
                    }
                    autoLogger?.let { if (it.isOpenLog) it.info("[${JingDongSuccessNodeAnalyzer.TAG}]支付方式：${paySuccessCapitalName}") }
                    analysisPaySuccess(textStr1, textStr2, bean)
                }
            }
            // Only a non-empty money sends a result. The amount fills the third TransactionMoney
            // field, and the other three stay empty.
            if (bean.money.isNotEmpty()) {
                onAnalysisResult(
                    TransactionAnalyzerResult(
                        Platform.JING_DONG,
                        AnalyzerType.PAY_RESULT,
                        hashMapOf(),
                        bean.type, TransactionMoney("", "", bean.money, ""),
                        bean.discount, bean.categoryTokens, bean.fromCapitalTokens, bean.toCapitalTokens,
                        bean.remark, bean.dateTime
                    )
                )
            } else {
                autoLogger?.let { if (it.isOpenLog) it.info("[${JingDongSuccessNodeAnalyzer.TAG}]money为空或者时间为空${bean.money}") }
            }
            return
        } else {
            autoLogger?.let { if (it.isOpenLog) it.info("[${JingDongSuccessNodeAnalyzer.TAG}]contentList.size==0") }
            return
        }
    }


    /**
     * Called once per adjacent pair, so state carries between calls only through bean. Example:
     * for ["支付成功", "支付（消费）", "￥0.01"], the first pair sets PAY, remark "支付（消费）" and money from
     * that label. If that leaves money empty, the next pair fills it from "￥0.01".
     */
    fun analysisPaySuccess(
        textStr1: String,
        textStr2: String,
        bean: AnalysisResultInfo
    ) {
        if (textStr1 == "支付成功") {
            // The amount comes from the line right after "支付成功", or from the one after it when
            // that line is a label.
            bean.money =
                getMoneyFromText(
                    textStr2
                )
            bean.type = TransactionType.PAY
            // Records the time of analysis; the page's 交易时间 line is not read.
            bean.dateTime = System.currentTimeMillis()
            bean.remark = textStr2
            // Added on each "支付成功" line without a duplicate check, and each such line also
            // overwrites money, time and remark.
            bean.categoryTokens.add("购物")
        } else if (bean.type == TransactionType.PAY && bean.money.isEmpty() && textStr2.startsWith("￥")) {
            // The label line after "支付成功" (e.g. "支付（消费）") stays the remark, and the amount
            // follows it.
            bean.money = getMoneyFromText(textStr2)
        }
    }
}
