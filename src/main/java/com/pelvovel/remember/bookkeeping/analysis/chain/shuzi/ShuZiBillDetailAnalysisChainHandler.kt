/*
 * Parses a ShuZi bill-detail screen as one link of an analysis chain. Every line, together with
 * the line after it, is fed into a fresh TransactionDTO, which is reported as SHU_ZI_BILL_DETAIL
 * when money is filled and the menu flag is on.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.shuzi

import com.pelvovel.remember.bookkeeping.analysis.analysis.ShuZiAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

class ShuZiBillDetailAnalysisChainHandler : AnalysisChainHandler() {
    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val dto = TransactionDTO()
        for (i in mArrayList.indices) {
            val mNextName = if (i != mArrayList.size - 1) {
                mArrayList[i + 1]
            } else {
                ""
            }
            ShuZiAnalysisOperation.analysisBillDetail(mArrayList[i], mNextName, dto)
        }
        if (dto.money.isNotEmpty() && dto.isShowMenu) {
            onAnalysisSuccessResult?.invoke(dto, AnalysisType.SHU_ZI_BILL_DETAIL)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }
}
