/*
 * Turns the texts captured from the JingDong wallet detail page into one transaction result.
 * analyze checks the page, then slides a three-text window over the list, and each window goes to
 * analysisBillDetail, which fills a single shared AnalysisResultInfo. If money, date or remark is
 * still missing and the texts look like an order detail page, JingDongOrderDetailSupport fills the
 * gaps using this class's getMoneyFromText and dateToStamp. The callback fires only when money and
 * date are both set, so a missing remark does not stop a result.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.jingdong

import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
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

/**
 * @Description：京东钱包详情节点分析
 */

class JingDongWalletDetailNodeAnalyzer(private val jingDongAnalyzer: JingDongAnalyzer) : NodeAnalyzer {
    companion object {
        private const val TAG = "JingDongWalletDetailNodeAnalyzer"
    }


    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        autoLogger?.let { logger ->
            if (logger.isOpenLog()) {
                logger.info("[${TAG}]开始解析")
            }
        }
        // Texts from any other page are ignored, and the callback is never called.
        if (node.currentPageName != JingDongAnalyzer.getWalletDetailActivity()) {
            autoLogger?.let { logger ->
                if (logger.isOpenLog()) {
                    logger.info("[${TAG}]lastWindowStateChangedClassName条件不满足" + node.currentPageName)
                }
            }
            return
        }
        val contentList = node.contentList
        // 构造 返回数据 对象
        val analysisResultInfo = AnalysisResultInfo()
        // An empty list returns before any parsing, so no result is produced.
        if (contentList.size == 0) {
            autoLogger?.let { logger ->
                if (logger.isOpenLog()) {
                    logger.info("[${TAG}]contentList.size==0")
                }
            }
            return
        }
        // For this first text the list is not parsed. Instead the service's shared
        // lastAnalyzerResult is cleared inside an IO coroutine started from a Main one, so analyze
        // returns before the clearing happens. The order-detail fallback below can still run.
        if (contentList[0] == "更多菜单") {
            CoroutineScope(Dispatchers.Main).launch {
                CoroutineScope(Dispatchers.IO).launch {
                    if (AutoBookkeepingAccessibilityService.lastAnalyzerResult != null) {
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                    }
                }
            }
        } else {
            for (i in contentList.indices) {
                val textStr1 = contentList[i]
                var textStr2 = ""
                var textStr3 = ""
                // Near the end of the list, missing neighbours stay empty strings. For example,
                // with four texts, i=2 gets an empty third text and i=3 gets two.
                if (i < contentList.size - 1) {
                    textStr2 = contentList[i + 1]
                }
                if (i < contentList.size - 2) {
                    textStr3 = contentList[i + 2]
                }
                analysisBillDetail(textStr1, textStr2, textStr3, analysisResultInfo)
            }
        }
        // Any one missing field is enough to try the order-detail parsing.
        if (analysisResultInfo.money.isEmpty() || analysisResultInfo.dateTime == 0L || analysisResultInfo.remark.isEmpty()) {
            if (JingDongOrderDetailSupport.looksLikeOrderDetailPage(contentList)) {
                JingDongOrderDetailSupport.applyOrderDetailParsing(
                    contentList,
                    analysisResultInfo,
                    this::getMoneyFromText,
                    this::dateToStamp
                )
            }
        }
        if (analysisResultInfo.money.isNotEmpty() && analysisResultInfo.dateTime != 0L) {
            onAnalysisResult.invoke(
                TransactionAnalyzerResult(
                    platform = Platform.JING_DONG,
                    analyzerType = AnalyzerType.TRANSACTION_DETAIL,
                    source = hashMapOf(),
                    type = analysisResultInfo.type,
                    money = TransactionMoney("", "", analysisResultInfo.money, ""),
                    remark = analysisResultInfo.remark,
                    dateTime = analysisResultInfo.dateTime,
                    toCapitalTokens = analysisResultInfo.toCapitalTokens,
                    categoryTokens = analysisResultInfo.categoryTokens,
                    fromCapitalTokens = analysisResultInfo.fromCapitalTokens,
                    discount = analysisResultInfo.discount,
                )
            )
        } else {
            autoLogger?.let { logger ->
                if (logger.isOpenLog()) {
                    logger.info("[${TAG}]money为空或者时间为空" + analysisResultInfo.money)
                }
            }
        }
    }

    /**
     * Each call reads one window (text, next, the one after). Later matching windows overwrite
     * type, money and remark, while the token lists only grow and never take duplicates.
     */
    fun analysisBillDetail(
        textStr1: String,
        textStr2: String,
        textStr3: String,
        bean: AnalysisResultInfo
    ) {
        // A status text in third place means the first text is the title and the second is the
        // amount. Refund statuses become INCOME and the others PAY.
        if (textStr3 == "交易成功" || textStr3 == "还款成功" || textStr3 == "退款成功" || textStr3 == "已全额退款") {
            if (textStr3.startsWith("退款") || textStr3 == "已全额退款") {
                bean.type = TransactionType.INCOME
                bean.money = getMoneyFromText(textStr2)
                bean.remark = textStr1 + textStr3
            } else {
                bean.type = TransactionType.PAY
                bean.money = getMoneyFromText(textStr2)
                // For "交易成功" the remark is left unset here; it may come from the item-count rule
                // at the end.
                if (textStr3 == "还款成功") {
                    bean.remark = textStr1 + textStr3
                }
            }
        }
        if (textStr1 == "创建时间") {
            if (textStr2.isNotEmpty()) {
                // The date format is chosen by whether the text has a dash.
                bean.dateTime = if (textStr2.contains("-")) {
                    dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
                } else {
                    dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                }
            }
        }
        when (textStr1) {
            "账单分类" -> {
                if (!bean.categoryTokens.contains(textStr2)) {
                    bean.categoryTokens.add(textStr2)
                }
            }

            "支付方式" -> {
                if (textStr2.contains("-")) {
                    // Only the part between the first and second dash is kept. "A-B" gives "B",
                    // and "A-B-C" also gives "B".
                    val suffix = textStr2.split("-")[1]
                    if (!bean.fromCapitalTokens.contains(suffix)) {
                        bean.fromCapitalTokens.add(suffix)
                    }
                } else {
                    if (!bean.fromCapitalTokens.contains(textStr2)) {
                        bean.fromCapitalTokens.add(textStr2)
                    }
                }
            }

            "退款至" -> {
                if (!bean.toCapitalTokens.contains(textStr2)) {
                    bean.toCapitalTokens.add(textStr2)
                }
            }
        }
        // The title becomes the remark when the next text is an item count such as "共1件". This
        // needs the type to already be PAY from the same or an earlier window, so a status that
        // appears later in the list leaves this remark unset.
        if (bean.type == TransactionType.PAY && textStr2.startsWith("共") && textStr2.endsWith("件")) {
            bean.remark = textStr1
        }
    }
}
