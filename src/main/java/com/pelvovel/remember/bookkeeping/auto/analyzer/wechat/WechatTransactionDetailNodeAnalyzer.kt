/*
 * Turns the texts captured from a WeChat bill-detail screen into one TransactionAnalyzerResult.
 * analyze first checks the page name: it must be a known detail page, or an app-brand page whose
 * content looks like a bill. Pay-service and all-bills screens only schedule a delayed clearing of
 * the service's last result. Any other screen has each text and its successor passed through
 * analysisBillDetail, which fills one shared AnalysisResultInfo. The callback fires only when both
 * an amount and a nonzero time were found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

import com.google.gson.Gson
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WechatTransactionDetailNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer):NodeAnalyzer {

    /**
     * The callback runs at most once per call, and never on a rejected page, an empty list or a
     * pay-service/all-bills screen.
     */
    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]开始解析")
        val lastWindowStateChangedClassName = node.currentPageName
        if (!WechatAnalyzer.isKnownBillDetailPage(lastWindowStateChangedClassName)
            && !(WechatAnalyzer.isAppBrandPage(lastWindowStateChangedClassName) && WechatAnalyzer.looksLikeBillDetailContent(node.contentList))
        ) {
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]lastWindowStateChangedClassName条件不满足$lastWindowStateChangedClassName")
            return
        }

        val list = node.contentList
        val bean = AnalysisResultInfo()
        if (list.size == 0){
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]contentList.size==0")
            return
        }
        // On these screens no fields are read, so the bean stays empty and the check below only
        // logs. After 200 ms on the IO dispatcher, the launched coroutine nulls
        // AutoBookkeepingAccessibilityService.lastAnalyzerResult.
        if (list[list.size-1] == "支付服务" || list[0] == "微信支付"){
            CoroutineScope(Dispatchers.Main).launch {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(200)
                    if (AutoBookkeepingAccessibilityService.lastAnalyzerResult != null){
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                    }
                }
            }
        }else if (list[0] == "全部账单"){
            CoroutineScope(Dispatchers.Main).launch {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(200)
                    if (AutoBookkeepingAccessibilityService.lastAnalyzerResult != null){
                        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                    }
                }
            }
        }else{
            // The last element gets "" as its successor, so a label that ends the list finds no
            // value.
            for (i in list.indices){
                val content = list[i]
                val nextStr = if (i < list.size - 1) list[i+1] else ""
                analysisBillDetail(content,nextStr,i,bean)
            }
        }

        // A dateTime of 0L counts as "no time found". With ["x", "-12.50"] and no time label,
        // money is "-12.50"-derived but dateTime stays 0, so nothing is reported.
        if (bean.money.isNotEmpty() && bean.dateTime != 0L){
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]识别成功${Gson().toJson(bean)}")
            onAnalysisResult.invoke(
                TransactionAnalyzerResult(
                    Platform.WECHAT,
                    AnalyzerType.TRANSACTION_DETAIL,
                    hashMapOf(),
                    bean.type,
                    TransactionMoney("", "", bean.money, ""),
                    remark = bean.remark,
                    dateTime = bean.dateTime,
                    toCapitalTokens = bean.toCapitalTokens,
                    categoryTokens = bean.categoryTokens,
                    fromCapitalTokens = bean.fromCapitalTokens,
                    discount = bean.discount,
                )
            )
        }else{
            autoLogger?.takeIf { it.isOpenLog() }?.info("[$TAG]money为空或者时间为空${bean.money}")
        }
    }

    /**
     * Example: "¥1,234.50元" normalizes to "1234.50" and matches, and "-36" matches. "12.345" fails
     * because at most two decimals are allowed.
     */
    private fun looksLikeMoney(raw: String): Boolean {
        val normalized = normalizeMoneyText(raw)
        return normalized.matches(Regex("^[+-]?[0-9]+(\\.[0-9]{1,2})?$"))
    }

    /**
     * The steps run in order: spaces, commas and both yen signs are stripped, then one trailing 元
     * is removed. For example, "- 1,200.00元" becomes "-1200.00".
     */
    private fun normalizeMoneyText(raw: String): String {
        return raw
            .replace(" ", "")
            .replace(",", "")
            .replace("￥", "")
            .replace("¥", "")
            .removeSuffix("元")
    }

    /**
     * Only an exact match is noise; a text that merely contains one of these words is kept. Blank
     * text is always noise.
     */
    private fun isNoiseRemark(text: String): Boolean {
        if (text.isBlank()) return true
        val noise = setOf(
            "返回","零钱明细","交易详情","交易服务","账单服务","对订单有疑惑",
            "发起群收款","申请电子凭证","取消","复制","更多"
        )
        return noise.contains(text)
    }

    /**
     * "支出36元" gives (PAY, "36") and "收入36.5元" gives (INCOME, "36.5"). The text is not normalized
     * first, so "支出 36元" with a space returns null.
     */
    private fun parseDirectionMoney(text: String): Pair<TransactionType, String>? {
        // 兼容 “支出36元 / 收入36元” 这类文案
        val directionMatch = Regex("^(支出|收入)([0-9]+(\\.[0-9]{1,2})?)元$").find(text) ?: return null
        val type = if (directionMatch.groupValues[1] == "支出") TransactionType.PAY else TransactionType.INCOME
        return type to directionMatch.groupValues[2]
    }

    /**
     * Without an explicit type, the sign decides: "-12.5" gives PAY, while "12.5" or "+12.5" gives
     * INCOME. Income adds the two account tokens once each, so repeated calls do not duplicate
     * them. A PAY result does not remove tokens added earlier; the 支付成功 checks do that.
     */
    private fun applyMoney(
        rawAmount: String,
        bean: AnalysisResultInfo,
        type: TransactionType? = null
    ) {
        val normalized = normalizeMoneyText(rawAmount)
        bean.money = getMoneyFromText(normalized)
        bean.type = type ?: if (normalized.startsWith("-")) TransactionType.PAY else TransactionType.INCOME
        if(bean.type == TransactionType.INCOME){
            if(!bean.toCapitalTokens.contains("微信")){
                bean.toCapitalTokens.add("微信")
            }
            if(!bean.toCapitalTokens.contains("零钱通")){
                bean.toCapitalTokens.add("零钱通")
            }
        }
    }

    /**
     * This is called for every element in order and mutates the shared bean. A later time label
     * overwrites dateTime, and each 支付方式 appends another token.
     */
    fun analysisBillDetail(
        textStr: String,
        nextStr: String,
        position: Int,
        bean: AnalysisResultInfo
    ){
        try {
            // Only the first element is read as a card. If the second text is an amount, its sign
            // sets the type. Otherwise the three extractors are tried in order. Only the first one
            // that returns non-null is used, even when its amount fails looksLikeMoney.
            if (position == 0){
                // 通用支付卡片 Pair(备注, 金额)
                if (looksLikeMoney(nextStr)){
                    applyMoney(nextStr,bean)
                }else{
                    val detail = extractPayCardInfo(textStr)
                    if (detail != null) {
                        val remark = detail.first
                        val money = detail.second
                        if (looksLikeMoney(money)) {
                            applyMoney(money, bean, TransactionType.PAY)
                            bean.remark = remark
                        }
                    }else{
                        // 尝试收入卡片 Pair(备注, 金额)
                        val incomeDetail = extractIncomeCardInfo(textStr)
                        if (incomeDetail != null) {
                            val remark = incomeDetail.first
                            val money = incomeDetail.second
                            if (looksLikeMoney(money)) {
                                applyMoney(money, bean, TransactionType.INCOME)
                                bean.remark = remark
                            }
                        }else{
                            // 再尝试另一种收入卡片格式
                            val incomeDetail1 = extractIncomeCardInfo1(textStr)
                            if (incomeDetail1 != null) {
                                val remark = incomeDetail1.first
                                val money = incomeDetail1.second
                                if (looksLikeMoney(money)) {
                                    applyMoney(money, bean, TransactionType.INCOME)
                                    bean.remark = remark
                                }
                            }
                        }
                    }
                }

                // 若仍未获取到备注，则根据当前文本尝试填充（避免无意义文本）
                if (bean.remark.isBlank() && !isNoiseRemark(textStr)) {
                    // The first text becomes the remark only when no card supplied one and it is
                    // not a noise label.
                    bean.remark = textStr
                }
            }
            // A "交易详情" header followed by an amount is used only if no money is set yet.
            if (textStr == "交易详情" && looksLikeMoney(nextStr) && bean.money.isEmpty()) {
                applyMoney(nextStr,bean)
            }
            // While money is still empty, any element may supply it, either as direction text or
            // as a bare amount. Once set, later amounts are ignored here.
            if (bean.money.isEmpty()) {
                val directionMoney = parseDirectionMoney(textStr)
                if (directionMoney != null) {
                    applyMoney(directionMoney.second, bean, directionMoney.first)
                } else if (looksLikeMoney(textStr)) {
                    applyMoney(textStr, bean)
                }
            }

            //支付成功
            if (textStr == "支付成功"){
                // This forces PAY whatever sign the amount had, and drops the income accounts. The
                // return skips the label checks below for this element only.
                bean.type = TransactionType.PAY
                bean.toCapitalTokens.clear()
                return
            }
            // This is the status-row form of the same success case: the label is followed by text
            // containing 支付成功.
            if (textStr == "当前状态" && nextStr.contains("支付成功")){
                bean.type = TransactionType.PAY
                bean.toCapitalTokens.clear()
                return
            }

            // These labels include traditional-character variants. The next text's separator picks
            // the format: "-" uses the dash pattern, "年" the Chinese pattern, and anything else
            // the slash pattern.
            if (textStr == "支付时间" ||
                        textStr == "转账时间" ||
                        textStr == "轉賬時間" ||
                        textStr == "退款时间" ||
                        textStr == "收款时间" ||
                        textStr == "到账时间" ||
                        textStr == "时间"||
                        textStr == "支付時間" ||
                        textStr == "交易时间"){
                if (nextStr.isNotEmpty()){
                    when {
                        nextStr.contains("-") -> {
                            bean.dateTime = dateToStamp(nextStr,"yyyy-MM-dd HH:mm:ss")
                        }
                        nextStr.contains("年") -> {
                            bean.dateTime = dateToStamp(nextStr,"yyyy年MM月dd日 HH:mm:ss")
                        }
                        else -> {
                            bean.dateTime = dateToStamp(nextStr,"yyyy/MM/dd HH:mm:ss")
                        }
                    }
                    // If the first pattern yields 0, the 点/分/秒 Chinese pattern is tried before
                    // giving up.
                    if (bean.dateTime == 0L) {
                        bean.dateTime = dateToStamp(nextStr, "yyyy年MM月dd日 HH点mm分ss秒")
                    }
                    return

                }else if (textStr.contains("年") && textStr.contains("月") && textStr.contains("日")){
                    bean.dateTime = dateToStamp(textStr,"yyyy年MM月dd日 HH:mm:ss")
                    return
                }
            }
            // These returns only skip the payment-method check. The value after each label is
            // still handled as its own element on the next call.
            if (textStr =="商品"){
                return
            }
            if (textStr =="商户全称"){
                return
            }

            // The method name is appended without a duplicate check, so a repeated label adds it
            // twice.
            if (textStr =="支付方式"){
                if (nextStr.isNotEmpty()){
                    bean.fromCapitalTokens.add(nextStr)
                }
                return
            }
        }catch (t:Exception){
            t.printStackTrace()
        }
    }

    companion object{
        /**
         * This tag prefixes every log line written by analyze.
         */
        private const val TAG = "WechatTransactionDetailNodeAnalyzer"
    }

}
