package com.pelvovel.remember.bookkeeping.auto.analyzer

import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

/**
 * Sends each analyze call to every NodeAnalyzer in list order with the same node and callback.
 * Unlike CombineNodeDataAnalyzer, it never stops early, so several analyzers may report results
 * for one node.
 */
abstract class ParentPlatformAnalyzer(
    private val analyzerList: List<NodeAnalyzer>,
    override val platform: Platform
) :
    PlatformAnalyzer {
    // 解析入口
    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        analyzerList.forEach {
            it.analyze(node, onAnalysisResult)
        }
    }
}
