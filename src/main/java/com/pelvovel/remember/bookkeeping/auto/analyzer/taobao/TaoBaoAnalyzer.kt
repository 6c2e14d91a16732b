/*
 * Routes Taobao screen content to its order-detail node analyzer and reports results under
 * Platform.TAO_BAO. analyze passes the same node and callback to each analyzer in the list, in
 * list order.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.taobao

import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

class TaoBaoAnalyzer : PlatformAnalyzer {

    companion object {
        /**
         * The node analyzer compares node.currentPageName with these two class names and parses
         * only when one matches.
         */
        const val OrderDetailPage = "com.alibaba.triver.container.TriverMainActivity"
        const val OrderDetailPage2 = "com.taobao.themis.container.app.TMSActivity"
        private const val TAG = "TaoBaoAnalyzer"
    }

    override val platform: Platform = Platform.TAO_BAO

    private val analyzerList: ArrayList<TaoBaoTransactionDetailNodeAnalyzer> = arrayListOf(
        TaoBaoTransactionDetailNodeAnalyzer()
    )

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        analyzerList.forEach { analyzer ->
            analyzer.analyze(node, onAnalysisResult)
        }
    }

}
