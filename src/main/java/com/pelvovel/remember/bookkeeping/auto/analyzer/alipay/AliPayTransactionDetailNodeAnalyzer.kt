/*
 * Turns the visible text of an Alipay bill detail screen into one transaction result. analyze
 * screens out empty input and the transaction list page, then calls analysisBillDetail once for
 * each text entry, and every call fills the same AnalysisResultInfo. Each call treats its entry as
 * a key and the next two entries as values. After the scan, analyze drops income accounts from a
 * paid transaction and passes the result to the callback only when both an amount and a time were
 * found.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.alipay

import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.KeyConstants
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.auto.ktx.containsAnyField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: each analyze call builds a fresh AnalysisResultInfo, and the only
 * shared state it touches is the service's lastAnalyzerResult.
 */
class AliPayTransactionDetailNodeAnalyzer: NodeAnalyzer {
    companion object {
        private const val TAG = "AliPayTransactionDetailNodeAnalyzer"
    }

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit){
        autoLogger?.let { if (it.isOpenLog()) it.info("[$TAG]开始解析") }

        val contentList = node.contentList
        val result = AnalysisResultInfo()
        //读取账单详情
        if (contentList.size == 0){
            autoLogger?.let { if (it.isOpenLog()) it.info("[$TAG]contentList.size==0") }
            return
        }
        //交易记录列表页面
        if(contentList.size > 1 && (contentList[0] == "搜索交易记录" || contentList[1] == "消息盒子" || contentList[0] == "搜尋交易記錄")){
            if(AutoBookkeepingAccessibilityService.lastAnalyzerResult != null){
                // 延迟200毫秒后清空上一次的解析结果
                CoroutineScope(Dispatchers.IO).launch {
                    delay(200)
                    AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
                }
            }
        }
        else if(contentList.size > 1 && contentList[1] == "消息盒子"){
            return
        }
        else{
            // Every index is visited, so an entry serves as a value for the entry before it and is
            // also tried as a key in its own turn.
            for(index in contentList.indices){
                analysisBillDetail(contentList, index, result)
            }
        }

        // A page read as income until its payment marker came keeps no income accounts.
        if(result.type == TransactionType.PAY){
            result.toCapitalTokens.clear()
        }
        // A dateTime of 0L means no time entry set a value, so the page is not reported.
        if(result.money.isNotEmpty() && result.dateTime != 0L){
            onAnalysisResult(
                TransactionAnalyzerResult(
                    platform = Platform.ALIPAY,
                    analyzerType = AnalyzerType.TRANSACTION_DETAIL,
                    source = mutableMapOf(),
                    type = result.type,
                    money = TransactionMoney("", "", result.money, ""),
                    discount = result.discount,
                    categoryTokens = result.categoryTokens,
                    fromCapitalTokens = result.fromCapitalTokens,
                    toCapitalTokens = result.toCapitalTokens,
                    remark = result.remark,
                    dateTime = result.dateTime,
                )
            )
        } else {
            autoLogger?.let { if (it.isOpenLog()) it.info("[$TAG]money为空或者时间为空${result.money}") }
        }
    }

    /**
     * Out-of-range positions read as an empty string, so the last two indices can be passed
     * without bounds errors.
     */
    fun analysisBillDetail(contentList: List<String>, index: Int, analysisResult: AnalysisResultInfo) {
        val key = if(index in contentList.indices){
            contentList[index]
        }else{
            ""
        }

        val value = if(index + 1 in contentList.indices){
            contentList[index + 1]
        }else{
            ""
        }

        val value2 = if(index + 2 in contentList.indices){
            contentList[index + 2]
        }else{
            ""
        }

        // The second operand makes this true whenever the next entry contains 元, so the entry just
        // before any amount becomes the remark. A later match overwrites an earlier one.
        if(value.contains("元") && key.contains("支出") || value.contains("元")){
            if(key != "推荐服务"){
                analysisResult.remark = key
            }
        }

        // Only the first amount-bearing key sets money, because both branches require money to be
        // empty. When that key also contains 支出, the bill is marked as a payment.
        if(analysisResult.money.isEmpty() && key.contains("元") && key.contains("支出")){
            analysisResult.money = getMoneyFromText(key)
            analysisResult.type = TransactionType.PAY
        }else if(key.contains("元") && analysisResult.money.isEmpty()){
            analysisResult.money = getMoneyFromText(key)
        }else
            if(key.containsAnyField(KeyConstants.alipayTimeKeyList, false)){
                val temp = key.substring(4)
                analysisResult.dateTime = if(temp.contains("-")){
                    dateToStamp(temp, "yyyy-MM-dd HH:mm:ss")
                }else{
                    dateToStamp(temp, "yyyy年MM月dd日 HH:mm:ss")
                }
            }
            else if(key.containsAnyField(KeyConstants.alipayTimeKeyList)){
                // Here the time is in the entry after the key, and the pattern is chosen the same
                // way.
                analysisResult.dateTime = if(value.contains("-")){
                    dateToStamp(value, "yyyy-MM-dd HH:mm:ss")
                }else{
                    dateToStamp(value, "yyyy年MM月dd日 HH:mm:ss")
                }
            }
            else if(key.containsAnyField(KeyConstants.alipayRemarkKeyList)){
                // 备注项不做处理
                if(value == "添加"){
                }
            }
            else if(key.contains("账单分类")){
                // The entry after the category label is added as a category token.
                analysisResult.categoryTokens.add(value)
            }
            else if(key == "商品说明" || key == "商品說明"){
                // Strips a four-character product-description prefix when the value repeats it.
                // The result is used only if no earlier step has already set a remark.
                val res =  if(!value.startsWith("商品说明") && !value.startsWith("商品說明")) value else value.substring(4)
                if(analysisResult.remark == ""){
                    analysisResult.remark = res
                }
            } else if(key == "付款方式"){
                analysisResult.type = TransactionType.PAY
                // When the entry after 付款方式 is 帮助, the payment account is read from the entry
                // after that one. Each account name is added once.
                if(value == "帮助"){
                    if(!analysisResult.fromCapitalTokens.contains(value2)){
                        analysisResult.fromCapitalTokens.add(value2)
                    }
                }else{
                    val res=  value.trim()
                    if(!analysisResult.fromCapitalTokens.contains(res)){
                        analysisResult.fromCapitalTokens.add(res)
                    }
                }
            }

        // 累计优惠
        AliPayAnalyzer.accumulateDiscount(analysisResult, contentList, index)
        // This runs for every index. PAY is checked first, so once any entry sets PAY, the type
        // never goes back to INCOME. INCOME tokens added before that point are dropped in analyze.
        if(value == "还款成功" || value.contains("扣款") || value.contains("付款") || value == "支付时间" || value == "支付時間"){
            analysisResult.type = TransactionType.PAY
        }else{
            if(analysisResult.type != TransactionType.PAY){
                analysisResult.type = TransactionType.INCOME
                // Both income account names are added at most once, even though this branch can
                // run for many indices.
                if(!analysisResult.toCapitalTokens.contains("支付宝")){
                    analysisResult.toCapitalTokens.add("支付宝")
                }
                if(!analysisResult.toCapitalTokens.contains("余额宝")){
                    analysisResult.toCapitalTokens.add("余额宝")
                }
            }
        }
    }
}
