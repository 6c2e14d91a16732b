/*
 * Routes each node of the Meituan takeout platform through a list of node analyzers, which
 * currently holds only the order-detail one. The companion holds two activity class names that
 * this class itself never reads.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.meituan

import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

class MeiTuanTakeOutAnalyzer : PlatformAnalyzer {
    companion object {
        const val WMOrderDetailActivity = "com.sankuai.waimai.bussiness.order.detail.WMOrderDetailActivity"
        const val MTOrderDetailActivityV2 = "com.meituan.msc.modules.container.MSCActivity"
    }
    override val platform: Platform = Platform.MEI_TUAN_TAKE_OUT
    private val analyzerList = arrayListOf(
        MeiTuanTakeOutOrderDetailNodeAnalyzer()
    )

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult)->Unit) {
        // Analyzers run in list order and share one callback, so a single node may produce several
        // results.
        analyzerList.forEach{
            it.analyze(node, onAnalysisResult)
        }
    }
}
