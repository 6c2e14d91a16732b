/*
 * Parses a WeChat payment-success screen as one link of an analysis chain. For lists of three or
 * more lines, each line is given to the parser with its next two lines. The parser fills one
 * shared TransactionDTO, which is reported as WX_PAY_SUCCESS when usable; otherwise the list
 * passes on.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.wechat

import com.pelvovel.remember.bookkeeping.analysis.analysis.WeChatAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

class WxPaySuccessAnalysisChainHandler : AnalysisChainHandler() {
    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val dto = TransactionDTO()
        mArrayList.forEachIndexed { index, line ->
            if (mArrayList.size >= 3) {
                val mNextName = if (index < mArrayList.size - 1) {
                    mArrayList[index + 1]
                } else {
                    ""
                }
                val mNextNext = if (index < mArrayList.size - 2) {
                    mArrayList[index + 2]
                } else {
                    ""
                }
                // A new Capital replaces the previous one before each line, so any Capital filled
                // while parsing an earlier line is discarded and only the last line's remains.
                dto.capital = Capital()
                WeChatAnalysisOperation.analysisPaySuccess(line, mNextName, mNextNext, dto)
            }
        }
        if (dto.money.isNotEmpty() && dto.isShowMenu) {
            onAnalysisSuccessResult?.invoke(dto, AnalysisType.WX_PAY_SUCCESS)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }
}
