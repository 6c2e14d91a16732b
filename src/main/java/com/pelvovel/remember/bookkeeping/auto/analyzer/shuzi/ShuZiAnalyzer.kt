/*
 * Routes digital yuan screen content to its node analyzers and reports them under Platform.E_CNY.
 * Each analyze call passes the same node and callback to every analyzer in the list, in list
 * order.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.shuzi

import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

/**
 * 数字人民币分析器
 */
class ShuZiAnalyzer : PlatformAnalyzer {

    companion object {
        const val H5Activity = "com.alipay.mobile.nebulacore.ui.H5Activity"
        private const val TAG = "ShuZiAnalyzer"
    }

    override val platform: Platform = Platform.E_CNY

    private val analyzerList: ArrayList<ShuZiTransactionDetailNodeAnalyzer> = arrayListOf(
        ShuZiTransactionDetailNodeAnalyzer()
    )

    /**
     * The callback may fire zero or more times per call, once for each analyzer that finds a
     * complete record.
     */
    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        analyzerList.forEach { analyzer ->
            analyzer.analyze(node, onAnalysisResult)
        }
    }

}
