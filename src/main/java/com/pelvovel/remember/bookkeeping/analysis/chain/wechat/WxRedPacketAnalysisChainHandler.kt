/*
 * Recognizes a WeChat red packet from a list of screen text items as one link of the analysis
 * chain. Only index 0 does work: it hands up to the first four items to
 * WeChatAnalysisOperation.analysisRedPacket, which fills a fresh TransactionDTO. The result is
 * reported as WX_RED_PACKET, or else the unchanged list passes to next.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.wechat

import com.pelvovel.remember.bookkeeping.analysis.analysis.WeChatAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

/**
 * 微信红包解析责任链
 */
class WxRedPacketAnalysisChainHandler : AnalysisChainHandler() {


    override fun handleRequest(
        mArrayList: ArrayList<String>,//原始分组数据结构
        onAnalysisSuccessResult: ((transactionDTO: TransactionDTO, type: AnalysisType) -> Unit)?
    ) {
        val info = TransactionDTO()
        for (index in mArrayList.indices) {

            if (index == 0) {
                // Missing items become empty strings: for example, a 3-item list passes items 0, 1
                // and 2, then "".
                WeChatAnalysisOperation.analysisRedPacket(
                    mArrayList[index],
                    if (index < mArrayList.size - 1) mArrayList[1] else "",
                    if (index < mArrayList.size - 2) mArrayList[2] else "",
                    if (index < mArrayList.size - 3) mArrayList[3] else "",
                    info
                )
            }

        }
        if (info.money.isNotEmpty() && info.isShowMenu) {
            onAnalysisSuccessResult?.invoke(info, AnalysisType.WX_RED_PACKET)
        } else {
            next?.handleRequest(
                mArrayList, onAnalysisSuccessResult
            )
        }

    }
}
