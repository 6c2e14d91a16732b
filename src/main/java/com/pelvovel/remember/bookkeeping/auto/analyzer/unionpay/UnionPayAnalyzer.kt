/*
 * Groups the UnionPay node analyzers behind one PlatformAnalyzer. analyze hands the same node and
 * callback to each analyzer in list order, and each one checks the page for itself, so one node
 * may yield several results or none. The two activity names are the pages
 * UnionPaySuccessNodeAnalyzer accepts.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.unionpay

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

class UnionPayAnalyzer : PlatformAnalyzer {
    companion object {
        private const val TAG = "UnionPayAnalyzer"
        const val ACTIVITY_PAY_SUCCESS_PRE = "com.unionpay.activity.payment.UPActivityPaymentQrCodeOut"
        const val ACTIVITY_REACT_NATIVE = "com.unionpay.activity.react.UPActivityReactNative"
    }

    override val platform = Platform.UNION_PAY
    private val analyzerList = arrayListOf<NodeAnalyzer>(
        UnionPayTransactionDetailNodeAnalyzer(this),
        UnionPaySuccessNodeAnalyzer(this)
    )

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        analyzerList.forEach {
            it.analyze(node, onAnalysisResult)
        }
    }
}
