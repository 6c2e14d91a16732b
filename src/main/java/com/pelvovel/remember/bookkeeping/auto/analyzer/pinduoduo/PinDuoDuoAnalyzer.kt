/*
 * Hands one screen's text to two page parsers, one for transaction records and one for order bill
 * details. Each parser can report a result through the same callback, so one node may give zero,
 * one or two transaction results.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.pinduoduo

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

/**
 * 拼多多解析器
 */
class PinDuoDuoAnalyzer: PlatformAnalyzer {
    override val platform: Platform = Platform.PIN_DUO_DUO

    companion object{
        const val H5Activity = "com.alipay.mobile.nebulacore.ui.H5Activity"
        private const val TAG = "PinDuoDuoAnalyzer"
    }

    /**
     * The list order sets the order in which the parsers run, and so the order of their results.
     */
    private val analyzerList = arrayListOf<NodeAnalyzer>(
        PinDuoDuoTransactionDetailNodeAnalyzer(),
        PinDuoDuoOrderDetailNodeAnalyzer()
    )

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        // Every parser gets the same node and callback, and none can stop the others from running.
        analyzerList.forEach { analyzer ->
            analyzer.analyze(node, onAnalysisResult)
        }
    }

}
