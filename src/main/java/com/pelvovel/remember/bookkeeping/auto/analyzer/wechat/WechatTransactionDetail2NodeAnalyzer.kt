/*
 * Reads the text of a WeChat transaction detail screen and turns it into a
 * TransactionAnalyzerResult for the bookkeeping service. analyze first drops any page whose
 * currentPageName is not WechatAnalyzer.LauncherUI, and any empty text list. Otherwise it either
 * clears the service's shared lastAnalyzerResult for certain list markers, or walks every item
 * together with its successor through analysisBillDetail. That method fills one AnalysisResultInfo
 * in place, so later items can overwrite or add to what earlier ones set. A result reaches the
 * callback only when both an amount and a timestamp were found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

import com.google.gson.Gson
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 微信交易详情2
 */
class WechatTransactionDetail2NodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer) :
    NodeAnalyzer {
    companion object {
        private const val TAG = "WechatTransactionDetailNode2Analyzer"
    }

    /**
     * Runs synchronously on one snapshot and invokes the callback at most once, on the caller's
     * thread.
     */
    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.takeIf {
            it.isOpenLog()
        }?.run {
            info("[${TAG}]开始解析")
        }

        // Only text captured while the launcher page is current is parsed; any other page ends the
        // call without a callback.
        val lastWindowStateChangedClassName = node.currentPageName
        if (lastWindowStateChangedClassName != WechatAnalyzer.LauncherUI) {
            autoLogger?.takeIf {
                it.isOpenLog()
            }?.run {
                info("[${TAG}]lastWindowStateChangedClassName条件不满足$lastWindowStateChangedClassName")
            }
            return
        }

        // 存储数据的Bean类
        val result = AnalysisResultInfo()

        // 解析账单详情信息
        val contentList = node.contentList
        // An empty list has no first or last item to test, so the call returns before the index
        // lookups below.
        if (contentList.size == 0) {
            autoLogger?.takeIf {
                it.isOpenLog()
            }?.run {
                info("[${TAG}]contentList.size==0")
            }
            return
        } else {
            // When the list ends with "支付服务", or starts with "微信支付" or "全部账单", no item is parsed
            // and the shared lastAnalyzerResult in AutoBookkeepingAccessibilityService is cleared
            // instead. In these cases result keeps the values AnalysisResultInfo was built with.
            if (contentList[contentList.size - 1] == "支付服务" || contentList[0] == "微信支付") {
                // The clear is posted rather than done inline: a Main-dispatched coroutine starts
                // an IO coroutine that waits 200 ms and then nulls the field, so analyze returns
                // before the clear happens.
                CoroutineScope(Dispatchers.Main).launch {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(200)
                        //本地集合记录的内容清空
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult?.run {
                            AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                        }
                    }
                }
            } else if (contentList[0] == "微信支付") {
                //本地集合记录的内容清空
                CoroutineScope(Dispatchers.Main).launch {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(200)
                        //本地集合记录的内容清空
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult?.run {
                            AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                        }
                    }
                }
            } else if (contentList[0] == "全部账单") {
                CoroutineScope(Dispatchers.Main).launch {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(200)
                        //本地集合记录的内容清空
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult?.run {
                            AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                        }
                    }
                }
            } else if (contentList[0] != "浮窗") {
                // Each item is paired with the one after it, and the last item gets an empty
                // string as its successor. A list whose first item is "浮窗" skips this loop
                // entirely.
                contentList.forEachIndexed { index, s ->
                    analysisBillDetail(s,
                        if (index < contentList.size - 1) contentList[index + 1] else "",
                        index,
                        result
                    )
                }
            }
        }


        // Both a non-empty amount and a non-zero timestamp are required; otherwise the result is
        // only logged.
        if (result.money.length > 0 && result.dateTime != 0L) {
            autoLogger?.takeIf {
                it.isOpenLog()
            }?.run {
                info("[${TAG}]识别成功${Gson().toJson(result)}")
            }
            // source is an empty map and only the third argument of TransactionMoney carries the
            // amount; the remaining fields come straight from result.
            onAnalysisResult.invoke(
                TransactionAnalyzerResult(
                    Platform.WECHAT,
                    AnalyzerType.TRANSACTION_DETAIL,
                    source = HashMap(),
                    type = result.type,
                    money = TransactionMoney("", "", result.money, ""),
                    dateTime = result.dateTime,
                    categoryTokens = result.categoryTokens,
                    fromCapitalTokens = result.fromCapitalTokens,
                    toCapitalTokens = result.toCapitalTokens,
                    remark = result.remark,
                    discount = result.discount,
                )
            )
        } else {
            autoLogger?.takeIf {
                it.isOpenLog()
            }?.run {
                info("[${TAG}]money为空或者时间为空${result.money}")
            }
        }
    }

    /**
     * 判断文本是否为金额（去掉千分位和￥后带两位小数）
     */
    private fun analysisBillDetail_isAmount(s: String): Boolean {
        // Empty text is rejected before any stripping or matching.
        if (s.isEmpty()) return false
        // Thousands separators and the ￥ sign are removed before matching, so "-1,234.50" becomes
        // "-1234.50" and matches. "12.5", "12" and "1.234" fail because exactly two decimals are
        // required.
        val cleaned = s.replace(",", "").replace("￥", "")
        // 只有带两位小数才认为是 amount
        return Regex("""^[+-]?\d+(\.\d{2})$""").matches(cleaned)
    }

    /**
     * Applies the same stripping as the amount check and keeps any leading sign, so the sign test
     * in analysisBillDetail still sees it.
     */
    private fun analysisBillDetail_normalizedAmount(s: String): String {
        return s.replace(",", "").replace("￥", "")
    }

    /**
     * Keeps label and button texts out of the remark taken from the first item.
     */
    private fun analysisBillDetail_isNoise(s: String): Boolean {
        val noise = setOf(
            "返回",
            "喜欢",
            "等271万+人喜欢",
            "小程序",
            "前往小程序",
            "视频号",
            "前往视频号",
            "服务",
            "优惠",
            "交易详情",
            "交易服务",
            "对订单有疑惑",
            "发起群收款",
            "在此商户的交易",
            "本服务由财付通提供",
        )
        // Blank strings count as noise, as do exact matches from the set; a text that only
        // contains one of these entries does not.
        return s.isBlank() || noise.contains(s)
    }

    /**
     * 账单详情解析
     */

    fun analysisBillDetail(
        textStr: String,
        nextStr: String,
        position: Int,
        bean: AnalysisResultInfo,
    ) {
        // An exception from one item is swallowed, so the caller's loop goes on with the next item
        // and keeps whatever was set before the failure.
        try {
            // The first item is treated as the header: its successor may be the amount, and the
            // item itself becomes the remark unless a remark is already set or the item is noise.
            // Example: ["店名", "-25.00", …] gives money from "-25.00", type PAY and remark "店名". At
            // index 1 money is already set, so "-25.00" is not read a second time.
            if (position == 0) {
                if (analysisBillDetail_isAmount(nextStr)) {
                    val normalized = analysisBillDetail_normalizedAmount(nextStr)
                    bean.money = getMoneyFromText(normalized)
                    // The sign decides direction: a leading "-" gives PAY, and anything else,
                    // including "+" or no sign, gives INCOME.
                    bean.type =
                        if (normalized.startsWith("-")) TransactionType.PAY else TransactionType.INCOME
                    // Income also records 微信 and 零钱通 as destination tokens; the contains checks
                    // keep each token from appearing twice in toCapitalTokens.
                    if (bean.type == TransactionType.INCOME) {
                        if (!bean.toCapitalTokens.contains("微信")) bean.toCapitalTokens.add("微信")
                        if (!bean.toCapitalTokens.contains("零钱通")) bean.toCapitalTokens.add("零钱通")
                    }
                }
                if (bean.remark.isEmpty() && !analysisBillDetail_isNoise(textStr)) {
                    bean.remark = textStr
                }
            }
            // 只有当money为空的时候才录入
            if (bean.money.isEmpty()) {
                // The first amount found wins, because this block is skipped once money is set.
                // An amount that follows the "交易详情" label is taken from the next item. Otherwise
                // the current item itself may be the amount.
                if (textStr == "交易详情" && analysisBillDetail_isAmount(nextStr)) {
                    val normalized = analysisBillDetail_normalizedAmount(nextStr)
                    bean.money = getMoneyFromText(normalized)
                    bean.type =
                        if (normalized.startsWith("-")) TransactionType.PAY else TransactionType.INCOME
                    if (bean.type == TransactionType.INCOME) {
                        if (!bean.toCapitalTokens.contains("微信")) bean.toCapitalTokens.add("微信")
                        if (!bean.toCapitalTokens.contains("零钱通")) bean.toCapitalTokens.add("零钱通")
                    }
                } else if (analysisBillDetail_isAmount(textStr)) {
                    val normalized = analysisBillDetail_normalizedAmount(textStr)
                    bean.money = getMoneyFromText(normalized)
                    bean.type =
                        if (normalized.startsWith("-")) TransactionType.PAY else TransactionType.INCOME
                    if (bean.type == TransactionType.INCOME) {
                        if (!bean.toCapitalTokens.contains("微信")) bean.toCapitalTokens.add("微信")
                        if (!bean.toCapitalTokens.contains("零钱通")) bean.toCapitalTokens.add("零钱通")
                    }
                }
            }

            // A "当前状态" label whose successor contains "支付成功" forces PAY and overrides the
            // sign-based type set earlier. A bare "支付成功" item does the same below.
            if (textStr == "当前状态") {
                if (nextStr.contains("支付成功")) {
                    bean.type = TransactionType.PAY
                }
            }
            // These labels act on the item that follows them. Every matching label is processed,
            // so a later time label overwrites an earlier timestamp.
            when (textStr) {
                "支付成功" -> {
                    bean.type = TransactionType.PAY
                }
                //页面上的信息 xx时间 ：时间
                "时间", "交易时间", "支付时间",
                "到账时间", "支付時間", "退款时间", "转账时间", "收款时间", "轉賬時間" -> {
                    if (nextStr.length > 0) {
                        // The date pattern is chosen from separators in the value: "-" selects the
                        // dashed form, "年" the Chinese date form, and anything else the slash
                        // form.
                        if (nextStr.contains("-")) {
                            bean.dateTime = dateToStamp(nextStr, "yyyy-MM-dd HH:mm:ss")
                        } else if (nextStr.contains("年")) {
                            bean.dateTime = dateToStamp(nextStr, "yyyy年MM月dd日 HH:mm:ss")
                        } else {
                            bean.dateTime = dateToStamp(nextStr, "yyyy/MM/dd HH:mm:ss")
                        }
                        // If the chosen pattern yields 0, one more attempt is made with the 点/分/秒
                        // time form.
                        if (bean.dateTime == 0L) {
                            bean.dateTime =
                                dateToStamp(nextStr, "yyyy年MM月dd日 HH点mm分ss秒")
                        }
                    } else {
                        if (textStr.contains("年") && textStr.contains("月") && textStr.contains("日")) {
                            bean.dateTime = dateToStamp(textStr, "yyyy年MM月dd日 HH:mm:ss")
                        }
                    }
                }
                //页面上的信息 支付方式 ：付款账户
                "支付方式" -> {
                    // Each "支付方式" label appends its successor with no duplicate check; when the
                    // label is the last item, an empty string is appended.
                    bean.fromCapitalTokens.add(nextStr)
                }
            }
        } catch (e: Exception) {
            // 单条解析失败时忽略
        }
    }
}
