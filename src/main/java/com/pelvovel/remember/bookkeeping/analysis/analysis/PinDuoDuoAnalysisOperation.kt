package com.pelvovel.remember.bookkeeping.analysis.analysis

import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

/**
 * Declares a parser object built on BaseAnalysisOperation, with a pay-success method taking two
 * texts and a bean.
 */
object PinDuoDuoAnalysisOperation : BaseAnalysisOperation() {
    fun analysisPaySuccess(textStr1: String, textStr2: String, bean: TransactionDTO) {
    }
}
