/*
 * Sends each captured Meituan page snapshot to three node analyzers in turn. Each analyzer decides
 * for itself whether the page matches and may invoke the callback, so one snapshot can produce no
 * result or several.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.meituan

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

class MeiTuanAnalyzer : PlatformAnalyzer {

    companion object {
        private const val TAG = "MeiTuanAnalyzer"
        val hybridCashierActivity: String = "com.meituan.android.hybridcashier.HybridCashierActivity"

        /**
         * Page name that the bill-detail analyzer requires before it reads any content.
         */
        const val EHContainerActivity = "com.sankuai.eh.framework.EHContainerActivity"
    }

    override val platform: Platform = Platform.MEI_TUAN


    private val analyzerList = arrayListOf<NodeAnalyzer>(
        MeiTuanPaySuccessNodeAnalyzer(),
        MeiTuanBillDetailNodeAnalyzer(),
        MeiTuanTakeOutOrderDetailNodeAnalyzer(Platform.MEI_TUAN),
    )

    /**
     * Every analyzer gets the same node in list order, and a match does not stop the ones after
     * it.
     */
    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        analyzerList.forEach {
            it.analyze(node, onAnalysisResult)
        }
    }

}
