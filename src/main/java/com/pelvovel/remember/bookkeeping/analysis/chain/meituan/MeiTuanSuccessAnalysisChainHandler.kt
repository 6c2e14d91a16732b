/*
 * Parses a MeiTuan payment-success screen as one link of an analysis chain. The first text line
 * fills a fresh TransactionDTO, which is reported as MEI_TUAN_PAY_SUCCESS when usable; otherwise
 * the list passes on to the next handler.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.meituan

import com.pelvovel.remember.bookkeeping.analysis.analysis.MeiTuanAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

class MeiTuanSuccessAnalysisChainHandler : AnalysisChainHandler() {
    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val dto = TransactionDTO()
        // Only index 0 is parsed, so later lines are ignored and an empty list leaves the DTO
        // untouched.
        for (i in mArrayList.indices) {
            if (i == 0) {
                MeiTuanAnalysisOperation.analysisPaySuccess(mArrayList[i], dto)
            }
        }
        if (dto.money.isNotEmpty() && dto.isShowMenu) {
            onAnalysisSuccessResult?.invoke(dto, AnalysisType.MEI_TUAN_PAY_SUCCESS)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }
}
