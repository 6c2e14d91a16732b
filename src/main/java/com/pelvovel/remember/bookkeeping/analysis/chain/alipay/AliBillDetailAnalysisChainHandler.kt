/*
 * Acts as one link of a chain that tries to read an Alipay bill-detail screen from its list of
 * texts. It fills a new TransactionDTO through AliPayAnalysisOperation and reports it with
 * ALI_BILL_DETAIL once an amount was found and isShowMenu is set. Otherwise it hands the same list
 * to the next handler.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.alipay

import com.pelvovel.remember.bookkeeping.analysis.analysis.AliPayAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import java.util.ArrayList

class AliBillDetailAnalysisChainHandler : AnalysisChainHandler() {

    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val bean = TransactionDTO()
        // The search-records and message-box screens are skipped. The size check keeps index 1 in
        // range, and a skipped screen leaves the bean empty, so the list is passed on.
        val isSkippedScreen = mArrayList.size > 1 && (mArrayList[0] == "搜索交易记录" || mArrayList[1] == "消息盒子")
        if (!isSkippedScreen) {
            mArrayList.forEachIndexed { index, textStr ->
                val textStr2 = if (index != mArrayList.size - 1) {
                    mArrayList[index + 1]
                } else {
                    ""
                }
                AliPayAnalysisOperation.analysisBillDetail(textStr, textStr2, bean)
            }
        }
        if (bean.money.isNotEmpty() && bean.isShowMenu) {
            onAnalysisSuccessResult?.invoke(bean, AnalysisType.ALI_BILL_DETAIL)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }

}
