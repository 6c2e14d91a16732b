/*
 * Runs a single bill page of a payment app through the analyzer that AnalyzerManager holds for the
 * app's package, then checks the transaction type and accounts it reports. The analyze helper
 * builds the window with screen and wraps it as analysis data for the given activity name. It then
 * collects whatever the callback delivers and spins the main looper until a result arrives.
 */
package com.pelvovel.remember.bookkeeping.auto

import com.pelvovel.remember.bookkeeping.auto.analyzer.AnalyzerManager
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which way the money goes, and into which accounts, as a bill page of a payment app says it. */
@RunWith(RobolectricTestRunner::class)
class PageTypeTest {
    private fun analyze(platform: Platform, page: String, vararg texts: String): TransactionAnalyzerResult {
        val root = screen(platform.packageName, *texts)
        val results = CopyOnWriteArrayList<TransactionAnalyzerResult>()
        // The callback may run off the test thread, hence the copy-on-write list. The !! fails the
        // test at once if no analyzer is registered for the package.
        AnalyzerManager().getAnalyzer(platform.packageName)!!.analyze(buildAnalysisResultData(root, root, platform.packageName, page)) { results += it }
        idleMainUntil { results.isNotEmpty() }
        // single() also fails if the analyzer reported twice, or if the wait timed out with
        // nothing delivered.
        return results.single()
    }

    @Test
    fun aliPayPaymentDetailNamesNoIncomeAccount() {
        val result = analyze(Platform.ALIPAY, "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity",
            "肯德基", "支出25.50元", "交易成功", "支付时间", "2024-05-01 12:30:45", "付款方式", "余额宝")

        assertEquals(TransactionType.PAY, result.type)
        // The only from-token is the text that follows the payment-method label on the page.
        assertEquals(listOf("余额宝"), result.fromCapitalTokens)
        assertEquals(emptyList<String>(), result.toCapitalTokens)
    }

    @Test
    fun pinDuoDuoRefundIsIncome() {
        val result = analyze(Platform.PIN_DUO_DUO, "com.xunmeng.pinduoduo.activity.NewPageActivity",
            "退款成功", "商品名称：抽纸,3包", "实付:12.90元,共1件", "下单时间： 2024-05-02 10:00:00")

        // A refund-success heading makes this order page income, and the paid amount is kept as
        // the money.
        assertEquals(TransactionType.INCOME, result.type)
        assertEquals("12.90", result.money.value)
    }
}
