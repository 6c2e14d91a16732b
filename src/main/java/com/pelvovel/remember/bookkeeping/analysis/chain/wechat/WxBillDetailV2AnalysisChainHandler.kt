/*
 * Parses a WeChat bill-detail screen as one link of an analysis chain. Lists whose last line is
 * "支付服务" or whose first line is "微信支付" or "全部账单" skip parsing and only start a short delayed
 * coroutine. Any other list is walked line by line, passing each line's successor and index into a
 * fresh TransactionDTO. A DTO with money and the menu flag set is reported as WX_BILL_DETAIL;
 * otherwise the unchanged list goes to the next handler.
 */
package com.pelvovel.remember.bookkeeping.analysis.chain.wechat

import com.pelvovel.remember.bookkeeping.analysis.analysis.WeChatAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.chain.AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WxBillDetailV2AnalysisChainHandler : AnalysisChainHandler() {
    override fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)?
    ) {
        val dto = TransactionDTO()
        // The isNotEmpty guard is evaluated before the index reads, so an empty list reaches the
        // else branch, whose loop then does nothing.
        if (mArrayList.isNotEmpty() && (mArrayList[mArrayList.size - 1] == "支付服务" || mArrayList[0] == "微信支付")) {
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    delay(500)
                }
            }
        } else if (mArrayList.isNotEmpty() && (mArrayList[0] == "微信支付" || mArrayList[0] == "全部账单")) {
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    delay(500)
                }
            }
        } else {
            for (i in mArrayList.indices) {
                // The successor is "" for the last line, so in a three-line list position 2 is
                // parsed with an empty nextStr.
                WeChatAnalysisOperation.analysisBillDetailV2(
                    mArrayList[i],
                    nextStr = if (i < mArrayList.size - 1) mArrayList[i + 1] else "",
                    position = i,
                    bean = dto
                )
            }
        }

        if (dto.money.isNotEmpty() && dto.isShowMenu) {
            onAnalysisSuccessResult?.invoke(dto, AnalysisType.WX_BILL_DETAIL)
        } else {
            next?.handleRequest(mArrayList, onAnalysisSuccessResult)
        }
    }
}
