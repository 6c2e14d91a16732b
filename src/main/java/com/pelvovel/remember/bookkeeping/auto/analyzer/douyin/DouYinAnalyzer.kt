/*
 * Routes every captured screen snapshot to the TIK_TOK node analyzers. analyze hands the same
 * AnalysisResultData and callback to each entry of analyzerList in list order, and each analyzer
 * decides for itself whether the node is relevant. The red-packet analyzers decide by comparing
 * currentPageName with LUCK_MONEY_ACTIVITY or LUCK_MONEY_INCOME from the companion object.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.douyin

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

/**
 * 抖音分析
 */
class DouYinAnalyzer: PlatformAnalyzer {


    companion object {
        private const val TAG = "DouYinAnalyzer"
        val BILL_DETAIL_ACTIVITY = "com.ss.android.ugc.aweme.live.LiveDummyActivity"
        val BILL_DETAIL_ACTIVITY_V2 = "com.lynx.tasm.behavior.KeyboardMonitor"
        val BILL_DETAIL_ACTIVITY_V3 = "com.ss.android.ugc.aweme.bullet.ui.BulletContainerActivity"
        // redPacket
        val LUCK_MONEY_ACTIVITY ="com.android.ttcjpaysdk.thirdparty.front.counter.dypay.activity.DyPayStandardActivity"
        val LUCK_MONEY_INCOME ="com.ss.android.ugc.aweme.fund.redpacket.RedPacketReceiveActivity"
    }

    override val platform: Platform
        get() = Platform.TIK_TOK

    /**
     * 分析泳道列表
     */
    private val analyzerList = arrayListOf<NodeAnalyzer>(
        DouYinTransactionDetailNodeAnalyzerV2(this),
        DouYinPaySuccessNodeAnalyzerV2(this),
        DouYinLuckMoneyPaySuccessNodeAnalyzer(this),
        DouYinLuckMoneyIncomeNodeAnalyzer(this)
    )

    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        // The loop never breaks early, so one node can trigger the callback zero or more times, in
        // list order.
        for (analyzer in analyzerList) {
            analyzer.analyze(node, onAnalysisResult)
        }
    }
}
