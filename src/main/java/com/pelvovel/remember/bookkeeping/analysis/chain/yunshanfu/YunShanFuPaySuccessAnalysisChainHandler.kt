/*
 * Recognizes a YunShanFu payment success screen as a chain link. Each text item is passed to
 * analysisPaySuccess with the item after it, or an empty string for the last, and the calls fill
 * one shared TransactionDTO.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.yunshanfu

import com.pelvovel.remember.bookkeeping.analysis.analysis.YunShanFuAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

/**
 * 云闪付支付成功解析责任链
 */
class YunShanFuPaySuccessAnalysisChainHandler : AnalysisChainHandler() {


    override fun handleRequest(
        mArrayList: ArrayList<String>,//原始分组数据结构
        onAnalysisSuccessResult: ((transactionDTO: TransactionDTO, type: AnalysisType) -> Unit)?
    ) {
        val info = TransactionDTO()
        for (index in mArrayList.indices) {
            YunShanFuAnalysisOperation.analysisPaySuccess(
                mArrayList[index],
                if (index < mArrayList.size - 1) mArrayList[index + 1] else "",
                info
            )

        }
        // Only a result with non-empty money and isShowMenu is reported as YUN_PAY_SUCCESS;
        // anything else is offered to next.
        if (info.money.isNotEmpty() && info.isShowMenu) {
            onAnalysisSuccessResult?.invoke(info, AnalysisType.YUN_PAY_SUCCESS)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }

    }
}
