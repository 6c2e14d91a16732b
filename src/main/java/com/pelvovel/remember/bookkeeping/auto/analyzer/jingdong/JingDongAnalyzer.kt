/*
 * Runs the JingDong platform analysis by handing each analysis result to three node analyzers in a
 * fixed order, each reporting through the caller's callback. The companion object holds fixed
 * activity class names and exposes them through getters. isOrderDetailPage matches a page name
 * against two of them.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.jingdong

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

class JingDongAnalyzer : PlatformAnalyzer {

    override val platform: Platform = Platform.JING_DONG

    /**
     * Property initializers run in declaration order, so platform is already set when these
     * analyzers receive this instance. analyze calls them in list order.
     */
    private val analyzerList: ArrayList<NodeAnalyzer> = arrayListOf(
        JingDongTransactionDetailNodeAnalyzer(this),
        JingDongSuccessNodeAnalyzer(this),
        JingDongWalletDetailNodeAnalyzer(this)
    )

    companion object {

        private const val TAG = "JingDongAnalyzer"

        private val NewOrderDetailActivity =
            "com.jd.lib.ordercenter.neworderdetail.NewOrderDetailActivity"

        private val OrderDetailActivityTaro =
            "com.jd.lib.ordercenter.taro.OrderDetailActivityTaro"

        private val MyOrderListActivity =
            "com.jd.lib.ordercenter.mygoodsorderlist.view.activity.MyOrderListActivity"

        private val PaySuccessActivity =
            "com.jingdong.app.mall.bundle.cashierfinish.view.CashierUserContentCompleteActivity"

        private val CashierPayPopActivity =
            "com.jd.lib.cashier.sdk.pay.view.CashierPayPopActivity"

        private val WalletDetailActivity =
            "com.jingdong.app.mall.WebActivity"

        // Public getters let other classes compare page names against these otherwise private
        // constants.
        fun getNewOrderDetailActivity(): String = NewOrderDetailActivity
        fun getOrderDetailActivityTaro(): String = OrderDetailActivityTaro
        fun getMyOrderListActivity(): String = MyOrderListActivity
        fun getPaySuccessActivity(): String = PaySuccessActivity
        fun getCashierPayPopActivity(): String = CashierPayPopActivity
        fun getWalletDetailActivity(): String = WalletDetailActivity
    }

    /**
     * Only exact string equality counts, and only the two order-detail activity names match. The
     * order list, cashier and wallet names never do.
     */
    fun isOrderDetailPage(pageName: String): Boolean {
        return pageName == NewOrderDetailActivity ||
                pageName == OrderDetailActivityTaro
    }

    /**
     * Results are not merged here. Every analyzer sees every node and reports on its own through
     * the shared callback.
     */
    override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
        analyzerList.forEach {
            it.analyze(node, onAnalysisResult)
        }
    }

}
