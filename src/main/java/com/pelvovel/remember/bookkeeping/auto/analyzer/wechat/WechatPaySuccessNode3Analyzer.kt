/*
 * Turns the texts of a payment-success screen into a payment record. The node's text list is read
 * on the IO dispatcher, and its size picks the layout. Three items can only save a
 * merchant-platform title into defaultRemark. Two items or four-plus items are parsed into the
 * bean. The callback runs on the Main dispatcher only if a non-empty money string was set.
 * defaultRemark carries over between calls, so a three-item page must be analyzed before a
 * two-item page for that page to get the title as its remark.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 微信支付成功解析
 */
class WechatPaySuccessNode3Analyzer(
    private val wechatAnalyzer: WechatAnalyzer
) : NodeAnalyzer {

    companion object {
        private const val TAG = "WechatPaySuccessNode3Analyzer"

        /**
         * For four or more texts, the fourth one must equal one of these tokens exactly.
         */
        private val SUCCESS_ACTION_TOKENS = setOf("返回商家", "完成", "返回首页", "查看订单", "继续支付", "关闭")
    }
    
    // 交易默认备注，在两段文本的支付成功解析中作为备注使用
    var defaultRemark = ""

    /**
     * Returns at once, because the work runs in a coroutine and onAnalysisResult may be called
     * later or not at all.
     */
    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.let { logger ->
            if (logger.isOpenLog()) {
                logger.info("[$TAG]开始解析")
            }
        }
        doAnalysis(node, onAnalysisResult)
    }
    
    /**
     * 执行实际的解析工作
     */
    private fun doAnalysis(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        // Each call makes a new scope that nothing holds or cancels, and the callback then runs on
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val bean = withContext(Dispatchers.IO) {
                // 获取所有可能的支付内容文本
                val contentList: MutableList<String> = node.contentList
                val resultList = mutableListOf<String>()
                val bean = AnalysisResultInfo()
                
                // 检查是否有足够的文本块进行解析
                if (contentList.isNotEmpty()) {
                    // A three-item page never sets money, so it never triggers the callback.
                    if (contentList.size == 3) {
                        // 商户平台页面只记录默认备注
                        if (contentList[0].endsWith("商户平台") && contentList[2] == "微信支付") {
                            defaultRemark = contentList[0]
                        }
                    } else if (contentList.size == 2) {
                        val textStr1 = contentList[0]
                        val textStr2 = contentList[1]
                        analysisPaySuccess(textStr1, textStr2, bean)
                    } else if (contentList.size >= 4){
                        val textStr1 = contentList[0]
                        val textStr2 = contentList[1]
                        val textStr3 = contentList[2]
                        // 根据固定位置获取成功交易的备注和成功标识
                        val textStr4 = contentList[3]
                        analysisPaySuccess(textStr1 ,textStr2 ,textStr3 , textStr4, bean )
                    }
                }
                bean
            }

            if (bean.money.isNotEmpty()) {
                onAnalysisResult(createTransactionResult(bean))
            }
        }
    }

    /**
     * 通过分析结果获取交易结果信息
     */
    private fun createTransactionResult(bean: AnalysisResultInfo): TransactionAnalyzerResult {
        // Uses the current time rather than bean.dateTime, passes an empty map, and leaves every
        // TransactionMoney field blank except the money.
        return TransactionAnalyzerResult(
            Platform.WECHAT,
            AnalyzerType.PAY_RESULT,
            hashMapOf<String,String>(),
            bean.type,
            TransactionMoney("", "", bean.money, ""),
            bean.discount,
            bean.categoryTokens,
            bean.fromCapitalTokens,
            bean.toCapitalTokens,
            bean.remark,
            System.currentTimeMillis()
        )
    }
    

    // 支付成功的分析
    // 微信支付成功页面
    fun analysisPaySuccess(textStr1: String, textStr2: String, bean: AnalysisResultInfo) {
        // This check accepts only the full-width ￥ sign, while the four-item check also accepts ¥.
        if (textStr1 == "支付成功" && textStr2.startsWith("￥")) {
            bean.money = getMoneyFromText(textStr2) 
            bean.type = TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
            bean.remark = defaultRemark
        }
    }

    /**
     * For example, ["支付成功","Shop","¥12.00","完成"] sets the money from "¥12.00", the remark to
     * "Shop" and adds "Shop" as a category token.
     */
    fun analysisPaySuccess(textStr1: String, textStr2: String, textStr3: String, textStr4: String, bean: AnalysisResultInfo) {
        // 根据固定位置判断是否为成功交易通知
        if (textStr1 == "支付成功" && 
            (textStr3.startsWith("￥") || textStr3.startsWith("¥")) &&
            textStr2.length > 0 &&
            SUCCESS_ACTION_TOKENS.contains(textStr4)) {

            bean.money = getMoneyFromText(textStr3)
            bean.type = TransactionType.PAY
            bean.dateTime = System.currentTimeMillis()
            bean.remark = textStr2
            // Skips the add when the same text is already present, so the token never appears
            // twice.
            if (!bean.categoryTokens.contains(textStr2)) {
                bean.categoryTokens.add(textStr2)
            }
        }
    }
}
