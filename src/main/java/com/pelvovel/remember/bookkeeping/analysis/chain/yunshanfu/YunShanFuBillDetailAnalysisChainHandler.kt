/*
 * Recognizes a YunShanFu bill detail screen as a chain link, choosing between two layouts by the
 * first text item. Parsed fields accumulate into one TransactionDTO, which is reported as
 * YUN_BILL_DETAIL when it has money and isShowMenu; otherwise the list goes to next.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.yunshanfu

import com.pelvovel.remember.bookkeeping.analysis.analysis.YunShanFuAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

/**
 * 云闪付账单详情解析责任链
 */
class YunShanFuBillDetailAnalysisChainHandler : AnalysisChainHandler() {

    override fun handleRequest(
        mArrayList: ArrayList<String>,//原始分组数据结构
        onAnalysisSuccessResult: ((transactionDTO: TransactionDTO, type: AnalysisType) -> Unit)?
    ) {

        // Becomes true at the "账单详情" item and stays true, so that layout is parsed only from that
        // title onward.
        var titleValue = false
        val info = TransactionDTO()

        for (index in mArrayList.indices) {
            // A list starting with "交易详情" uses analysisBillDetailV2 for every item, which also
            // receives the item's index.
            if (mArrayList[0] == "交易详情") {
                YunShanFuAnalysisOperation.analysisBillDetailV2(
                    index,
                    mArrayList[index],
                    if (index < mArrayList.size - 1) mArrayList[index + 1] else "",
                    info
                )
            } else {
                //从"账单详情"标题开始解析
                if (mArrayList[index] == "账单详情") {
                    titleValue = true
                }
                // For example, ["x", "账单详情", "a"] yields calls with ("账单详情", "a") and ("a", ""),
                // and "x" is skipped.
                if (titleValue) {
                    YunShanFuAnalysisOperation.analysisBillDetail(
                        mArrayList[index],
                        if (index < mArrayList.size - 1) mArrayList[index + 1] else "",
                        info
                    )
                }
            }
        }
        if (info.money.isNotEmpty() && info.isShowMenu) {
            onAnalysisSuccessResult?.invoke(info, AnalysisType.YUN_BILL_DETAIL)

        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)

        }

    }
}
