/*
 * Fills a TransactionDTO from a payment result text. Only texts starting with a success prefix set
 * the amount, the current time, the remark and the menu flag.
 */
package com.pelvovel.remember.bookkeeping.analysis.analysis

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

object MeiTuanAnalysisOperation : BaseAnalysisOperation() {
    fun analysisPaySuccess(textStr1: String, bean: TransactionDTO) {
        // The type is set before the prefix check, so even a non-matching text leaves the bean
        // marked as an expense.
        bean.transactionTemplateType = TransactionTemplateType.EXPEND
        if (!textStr1.startsWith("支付成功") && !textStr1.startsWith("交易成功")) {
            return
        }
        bean.money = getMoneyFromText(textStr1)
        bean.time = System.currentTimeMillis()
        bean.remark = "美团外卖"
        bean.isShowMenu = true
    }
}
