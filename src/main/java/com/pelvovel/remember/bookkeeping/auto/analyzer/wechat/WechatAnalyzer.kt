/*
 * Routes one captured WeChat screen snapshot through a fixed chain of node analyzers, each of
 * which may report a transaction through the shared callback. The companion object holds the
 * activity class names that the analyzers compare against the current page. It also holds text
 * heuristics that recognise bill-detail and payment-success screens from their visible strings.
 * Class-name matching is exact string equality, except for the AppBrand substring test.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

class WechatAnalyzer : PlatformAnalyzer {

    companion object {
        private const val TAG = "WechatAnalyzer"
        const val LauncherUI = "com.tencent.mm.ui.LauncherUI"

        const val WECHAT_PAY_SUCCESS_ACTIVITY = "com.tencent.mm.framework.app.UIPageFragmentActivity"
        const val WECHAT_PAY_SUCCESS_ACTIVITY_2 = "com.tencent.mm.plugin.remittance.ui.RemittanceUI"
        const val WECHAT_PAY_SUCCESS_ACTIVITY_3 = "com.tencent.mm.plugin.wallet_index.ui.WalletBrandUI"
        /**
         * Exact match against the three success activity names, so a null page name never matches.
         */
        fun isPaySuccessPage(pageName: String?): Boolean {
            return pageName == WECHAT_PAY_SUCCESS_ACTIVITY ||
                pageName == WECHAT_PAY_SUCCESS_ACTIVITY_2 ||
                pageName == WECHAT_PAY_SUCCESS_ACTIVITY_3
        }
        val WECHAT_RED_PACKET_BEFORE = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyBeforeDetailUI"
        val WECHAT_RED_PACKET = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyDetailUI"

        val WECHAT_BILL_DETAIL_ACTIVITY = "com.tencent.mm.plugin.webview.ui.tools.MMWebViewUI"
        val WECHAT_BILL_DETAIL_ACTIVITY_2 = "com.tencent.mm.plugin.mall.ui.MallIndexUIv2"
        val WECHAT_BILL_DETAIL_ACTIVITY_3 = "com.tencent.mm.plugin.webview.ui.tools.WebviewMpUI"
        val WECHAT_BILL_DETAIL_ACTIVITY_4 = "com.tencent.mm.plugin.webview.ui.tools.WebViewUI"
        val WECHAT_QRCODE_INCOME_ACTIVITY = "com.tencent.mm.plugin.collect.ui.WalletCollectQrCodeUI"
        val WECHAT_SHOUKUAN_DETAIL = "com.tencent.mm.plugin.appbrand.ui.AppBrandUI00"
        val WECHAT_BILL_DETAIL_5 = "com.tencent.mm.ui.chatting.variants.ChattingMainUI"
        const val PaylistAAUI = "com.tencent.mm.plugin.aa.ui.PaylistAAUI"
        const val RemittanceDetailUI = "com.tencent.mm.plugin.remittance.ui.RemittanceDetailUI"

        /**
         * Matching is exact and case-sensitive, and null returns false.
         * WECHAT_QRCODE_INCOME_ACTIVITY, WECHAT_SHOUKUAN_DETAIL and the two const page names below
         * are not part of this set.
         */
        fun isKnownBillDetailPage(pageName: String?): Boolean {
            return pageName == WECHAT_BILL_DETAIL_ACTIVITY ||
                pageName == WECHAT_BILL_DETAIL_ACTIVITY_2 ||
                pageName == WECHAT_BILL_DETAIL_ACTIVITY_3 ||
                pageName == WECHAT_BILL_DETAIL_ACTIVITY_4 ||
                pageName == WECHAT_BILL_DETAIL_5
        }

        fun isAppBrandPage(pageName: String?): Boolean {
            // A case-sensitive substring test. A null name gives null, which is not equal to true,
            // so the result is false. WECHAT_SHOUKUAN_DETAIL passes because it contains AppBrand.
            return pageName?.contains("AppBrand") == true
        }

        fun looksLikeBillDetailContent(contentList: List<String>?): Boolean {
            // A screen counts as a bill detail once at least two entries exactly equal a marker
            // label. Entries that merely contain a label do not count, and a repeated label counts
            // each time it appears. For example, [交易详情, 12.00, 支付时间] returns true on the third
            // entry, while a list with only one marker returns false.
            if (contentList.isNullOrEmpty()) return false
            val markers = setOf(
                "交易详情",
                "当前状态",
                "支付时间",
                "转账时间",
                "收款时间",
                "交易时间",
                "到账时间",
                "退款时间",
                "支付時間",
                "轉賬時間",
                "交易单号",
                "商户单号",
                "商户全称"
            )
            var markerCount = 0
            for (content in contentList) {
                if (content in markers) {
                    markerCount++
                    if (markerCount >= 2) {
                        return true
                    }
                }
            }
            return false
        }

        fun looksLikePaySuccessContent(contentList: List<String>?): Boolean {
            if (contentList.isNullOrEmpty()) return false
            // indexOfFirst returns -1 when no entry is exactly one of the two status texts, and -1
            // lies outside indices, so the next line returns false.
            val statusIndex = contentList.indexOfFirst { it == "支付成功" || it == "支付完成" }
            if (statusIndex !in contentList.indices) return false
            // Any entry holding either currency sign is enough. Its position relative to the
            // status entry is not checked.
            return contentList.any { it.contains("￥") || it.contains("¥") }
        }
    }

    override val platform: Platform
        get() = Platform.WECHAT

    /**
     * Each analyzer receives this instance, and the list order is the order in which they run and
     * report.
     */
    private val analyzerList = arrayListOf(
        WechatTransactionDetailNodeAnalyzer(this),
        WechatTransactionDetail2NodeAnalyzer(this),
        WechatLuckMoneyNodeAnalyzer(this),
        WechatPaySuccessNodeAnalyzer(this),
        WechatPaySuccessNode2Analyzer(this),
        WechatPaySuccessNode3Analyzer(this),
        WechatPayListAAIncomeNodeAnalyzer(this),
        WechatTransferNodeAnalyzer(this),
        WechatTransferIncomeNodeAnalyzer(this),
        WechatQrCodeIncomeNodeAnalyzer(this),
        WechatPersonIncomeDetailNodeAnalyzer(this)
    )

    override fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    ) {
        // Every analyzer runs on every snapshot with no early exit, so one snapshot can produce
        // several results or none.
        analyzerList.forEach {
            it.analyze(node, onAnalysisResult)
        }
    }
}
