/*
 * Acts as one chain link that tries to read an Alipay payment-success screen. It feeds each text
 * with its next two texts into AliPayAnalysisOperation.analysisPaySuccess on a new bean. It
 * reports ALI_PAY_SUCCESS when an amount was found and isShowMenu is set, and otherwise forwards
 * the list to the next handler.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.alipay

import com.pelvovel.remember.bookkeeping.analysis.analysis.AliPayAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import java.util.ArrayList

class AliPaySuccessAnalysisChainHandler : AnalysisChainHandler() {

    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val bean = TransactionDTO()
        for (index in mArrayList.indices) {
            // With fewer than three texts every iteration is skipped, so the bean stays empty and
            // the list goes to the next handler.
            if (mArrayList.size < 3) {
                continue
            }
            val textStr1 = mArrayList[index]
            // Missing neighbours become "". For example, with five texts, index 3 gets text 4 and
            // "", and index 4 gets "" and "".
            val textStr2 = if (index < mArrayList.size - 1) {
                mArrayList[index + 1]
            } else {
                ""
            }
            val textStr3 = if (index < mArrayList.size - 2) {
                mArrayList[index + 2]
            } else {
                ""
            }
            AliPayAnalysisOperation.analysisPaySuccess(textStr1, textStr2, textStr3, bean)
        }
        if (bean.money.isNotEmpty() && bean.isShowMenu) {
            onAnalysisSuccessResult?.invoke(bean, AnalysisType.ALI_PAY_SUCCESS)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }

}
