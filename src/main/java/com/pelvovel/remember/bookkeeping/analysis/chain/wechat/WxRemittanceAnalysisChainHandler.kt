/*
 * Recognizes a WeChat transfer as a chain link. Each item and the item after it are given to
 * WeChatAnalysisOperation.analysisRemittance, which accumulates fields into one TransactionDTO.
 * When money is filled and isShowMenu is set, the result is reported as WX_REMITTANCE; otherwise
 * the list goes to next.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.wechat

import com.pelvovel.remember.bookkeeping.analysis.analysis.WeChatAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

/**
 * 微信转账解析责任链
 */
class WxRemittanceAnalysisChainHandler : AnalysisChainHandler() {


    override fun handleRequest(
        mArrayList: ArrayList<String>,//原始分组数据结构
        onAnalysisSuccessResult: ((transactionDTO: TransactionDTO, type: AnalysisType) -> Unit)?
    ) {
        val info = TransactionDTO()
        for (index in mArrayList.indices) {
            // Lists shorter than two items are never parsed, and the last item is paired with an
            // empty string.
            if (mArrayList.size >= 2) {
                WeChatAnalysisOperation.analysisRemittance(
                    mArrayList[index],
                    if (index < mArrayList.size - 1) mArrayList[index + 1] else "",
                    info
                )
            }
        }
        if (info.money.isNotEmpty() && info.isShowMenu) {
            onAnalysisSuccessResult?.invoke(info, AnalysisType.WX_REMITTANCE)

        } else {
            next?.handleRequest(
                mArrayList,
                onAnalysisSuccessResult
            )
        }
    }
}
