/*
 * Reads a UnionPay payment-success page from its flattened screen texts and reports one PAY
 * result. analyze rejects other pages and walks the texts with a window of the current item and up
 * to three after it. analysisPaySuccess fills an AnalysisResultInfo from label and value pairs. A
 * result is sent only when both an amount and a time were found.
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

class UnionPaySuccessNodeAnalyzer(private val unionPayAnalyzer : UnionPayAnalyzer) : NodeAnalyzer {
    companion object {
        private const val TAG = "UnionPaySuccessNodeAnalyzer"
        /**
         * Kept in the companion object, so it outlives each call and instance. A payment method
         * read on one page is still added to fromCapitalTokens on later pages until a label
         * overwrites it.
         */
        private var paySuccessCapitalName: String = ""
    }

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.let {
            if (it.isOpenLog) it.info("[UnionPaySuccessNodeAnalyzer]开始解析")
        }
        if (node.currentPageName != UnionPayAnalyzer.ACTIVITY_REACT_NATIVE &&
            node.currentPageName != UnionPayAnalyzer.ACTIVITY_PAY_SUCCESS_PRE
        ) {
            autoLogger?.let {
                if (it.isOpenLog) it.info("[UnionPaySuccessNodeAnalyzer]lastWindowStateChangedClassName条件不满足" + node.currentPageName)
            }
            return
        }

        val contentList = node.contentList
        //首先遍历一遍  拿到所有数据
        if (contentList.size == 0) {
            autoLogger?.let {
                if (it.isOpenLog) it.info("[UnionPaySuccessNodeAnalyzer]contentList.size==0")
            }
            return
        }
        val infoBean = AnalysisResultInfo()
        for (index in contentList.indices) {
            var text0 = ""
            var text1 = ""
            var text2 = ""
            var text3 = ""
            // A list with a single item skips this body, so nothing is collected and no result is
            // sent.
            if (contentList.size >= 2) {
                text0 = contentList[index]
                if (index < contentList.size - 1) {
                    text1 = contentList[index + 1]
                }
                if (index < contentList.size - 2) {
                    text2 = contentList[index + 2]
                }
                if (index < contentList.size - 3) {
                    text3 = contentList[index + 3]
                }
                // For the texts "付款方式", "A", "B", "C" the cached name becomes "ABC"; near the end
                // of the list the missing texts stay empty and add nothing.
                if (text0 == "点击可查看付款码数字" || text0 == "付款方式") {
                    //提取缓存支付方式
                    paySuccessCapitalName = text1 + text2 + text3
                }
                analysisPaySuccess(text0, text1, infoBean)
                //如果有paySuccessCapitalName的值  才增加
                if (paySuccessCapitalName.length > 0 && !infoBean.fromCapitalTokens.contains(
                        paySuccessCapitalName
                    )
                ) {
                    infoBean.fromCapitalTokens.add(paySuccessCapitalName)
                }
            }
        }
        // dateTime is set only when a "支付成功" text appears, and money only from a text holding a
        // yuan sign. Only the value part of TransactionMoney is filled, and source is an empty
        // map.
        if (infoBean.money.isNotEmpty() && infoBean.dateTime != 0L) {
            //直接结束
            onAnalysisResult(
                TransactionAnalyzerResult(
                    platform = Platform.UNION_PAY,
                    analyzerType = AnalyzerType.PAY_RESULT,
                    source = hashMapOf(),
                    // 默认是支付
                    type = TransactionType.PAY,
                    money = TransactionMoney(
                        "", "", infoBean.money, ""
                    ),
                    // 优惠
                    discount = infoBean.discount,
                    // 描述
                    categoryTokens = infoBean.categoryTokens,
                    // 转出资本
                    fromCapitalTokens = infoBean.fromCapitalTokens,
                    // 转入资金
                    toCapitalTokens = infoBean.toCapitalTokens,
                    // 交易对手
                    remark = infoBean.remark,
                    //交易时间
                    dateTime = infoBean.dateTime,
                )
            )
        } else {
            autoLogger?.let {
                if (it.isOpenLog) it.info("[UnionPaySuccessNodeAnalyzer]money为空或者时间为空" + infoBean.money)
            }
        }
    }

    fun analysisPaySuccess(textStr1: String, textStr2: String, bean: AnalysisResultInfo) {
        // The bean.money check keeps the first amount found; later texts with a full-width or
        // half-width yuan sign are ignored.
        if ((textStr1.contains("¥") || textStr1.contains("￥")) && bean.money == "") {
            //提取金额
            bean.money = getMoneyFromText(textStr1)
            bean.type = TransactionType.PAY
        }
        // This adds the next text with 银联 removed. analyze also caches a three-text name under the
        // same label, so both forms can end up in fromCapitalTokens.
        if (textStr1 == "付款方式") {
            //银联消费 不应该返回
            val capitalName = textStr2.replace("银联", "")
            if (!bean.fromCapitalTokens.contains(capitalName)) {
                bean.fromCapitalTokens.add(capitalName)
            }
        }
        if (textStr1 == "订单信息") {
            bean.remark = textStr2
        }
        // The time is the device clock when parsing runs, not a time read from the page.
        if (textStr1 == "支付成功") {
            //支付成功页面  当前时间当做交易时间
            bean.dateTime = System.currentTimeMillis()
        }
    }
}
