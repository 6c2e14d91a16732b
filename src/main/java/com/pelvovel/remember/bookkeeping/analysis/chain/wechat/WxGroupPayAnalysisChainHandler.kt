/*
 * Parses a WeChat group-collection screen as one link of an analysis chain. Lines are fed with
 * their index into a fresh TransactionDTO only when the first line ends with "发起的群收款". A filled
 * DTO is reported as WX_GROUP_PAY; otherwise the list passes on to the next handler.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.wechat

import com.pelvovel.remember.bookkeeping.analysis.analysis.WeChatAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

class WxGroupPayAnalysisChainHandler : AnalysisChainHandler() {
    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val dto = TransactionDTO()
        var mFirstLine = ""
        mArrayList.forEachIndexed { index, item ->
            if (index == 0) {
                // This is set on the first iteration, before the check below, so the first line
                // itself is parsed too when it matches.
                mFirstLine = mArrayList[index]
            }
            if (mFirstLine.endsWith("发起的群收款")) {
                WeChatAnalysisOperation.analysisGroupPay(item, index, dto)
            }
        }
        if (dto.money.isNotEmpty() && dto.isShowMenu) {
            onAnalysisSuccessResult?.invoke(dto, AnalysisType.WX_GROUP_PAY)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }
}
