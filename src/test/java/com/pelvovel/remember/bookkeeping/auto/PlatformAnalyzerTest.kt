/*
 * Checks, one case per row, that each platform's analyzer reads the money, remark and time off a
 * success or bill page, and that it always reports a payment. cases supplies the platform, the
 * activity name of the page and the window texts in screen order. It also supplies the expected
 * money string, time text and remark. The test builds the window, runs the analyzer, waits on the
 * main looper for results and compares every result it got against the row.
 */
package com.pelvovel.remember.bookkeeping.auto

import com.pelvovel.remember.bookkeeping.auto.analyzer.AnalyzerManager
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner

/**
 * Each platform recognises a pay-success or bill-detail page of its app: the window is turned into
 * AnalysisResultData as the service does it and handed to the analyzer AnalyzerManager keeps for the
 * package. A null time means "the moment of recognition" (pay-success pages carry no time).
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class PlatformAnalyzerTest(
    private val platform: Platform,
    private val page: String,
    private val texts: List<String>,
    private val money: String,
    private val time: String?,
    private val remark: String,
) {
    /**
     * Several rows show how text is normalised. The digital-yuan page writes its amount with a
     * Chinese decimal word and still yields "12.50". The second TikTok layout splits the currency
     * sign and the number over two views. The Taobao time carries ".000" milliseconds yet matches
     * the whole-second stamp. The PinDuoDuo bill-detail row has two amounts in one line and
     * expects the later, non-zero one with an empty remark. Remarks such as the Meituan and TikTok
     * ones appear nowhere on screen, so the analyzer supplies them itself.
     */
    companion object {
        /**
         * The JD cashier row's time has no year and its expected time is null, so that result must
         * carry the recognition moment. The runner needs a static Parameters method. The name
         * pattern puts the index and platform into each test name, so rows that share a platform
         * stay apart.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{index} {0}")
        fun cases() = listOf(
            arrayOf(Platform.WECHAT, "com.tencent.mm.framework.app.UIPageFragmentActivity",
                listOf("支付成功", "肯德基", "￥25.50", "完成"), "25.50", null, "肯德基"),
            arrayOf(Platform.UNION_PAY, "com.unionpay.activity.react.UPActivityReactNative",
                listOf("支付成功", "￥18.80", "订单信息", "便利店", "付款方式", "工商银行储蓄卡"), "18.80", null, "便利店"),
            arrayOf(Platform.ALIPAY, "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity",
                listOf("肯德基", "支出25.50元", "交易成功", "支付时间", "2024-05-01 12:30:45", "付款方式", "余额宝"),
                "25.50", "2024-05-01 12:30:45", "肯德基"),
            arrayOf(Platform.MEI_TUAN, "com.meituan.android.hybridcashier.HybridCashierActivity",
                listOf("支付成功", "支付成功 ¥32.00", "美团月付", "2024-05-01 18:20:00"), "32.00", "2024-05-01 18:20:00", "美团外卖"),
            arrayOf(Platform.MEI_TUAN_TAKE_OUT, "com.sankuai.waimai.bussiness.order.detail.WMOrderDetailActivity",
                listOf("商品费用", "黄焖鸡米饭", "合计", "¥23.50", "订单信息", "支付方式", "微信支付(零钱)", "下单时间", "2024-05-01 12:05:00"),
                "23.50", "2024-05-01 12:05:00", "黄焖鸡米饭"),
            arrayOf(Platform.E_CNY, "com.alipay.mobile.nebulacore.ui.H5Activity",
                listOf("交易详情", "支出 12点50元", "当前状态", "交易成功", "交易时间", "2024-05-01 09:30:00", "商户全称早餐店"),
                "12.50", "2024-05-01 09:30:00", "早餐店"),
            arrayOf(Platform.TIK_TOK, "com.android.ttcjpaysdk.thirdparty.front.counter.dypay.activity.DyPayStandardActivity",
                listOf("支付成功", "¥9.90", "支付时间", "2024-05-01 20:15:30", "支付方式", "抖音月付"), "9.90", "2024-05-01 20:15:30", "抖音支付"),
            arrayOf(Platform.JING_DONG, "com.jd.lib.ordercenter.neworderdetail.NewOrderDetailActivity",
                listOf("京东自营", "蓝牙耳机", "x1", "¥199.00", "合计", "¥199.00", "支付方式", "京东白条", "支付时间", "2024-05-04 21:00:00"),
                "199.00", "2024-05-04 21:00:00", "蓝牙耳机"),
            arrayOf(Platform.PIN_DUO_DUO, "com.xunmeng.pinduoduo.activity.NewPageActivity",
                listOf("交易成功", "商品名称：抽纸,3包", "实付:12.90元,共1件", "下单时间： 2024-05-02 10:00:00", "支付方式：微信支付"),
                "12.90", "2024-05-02 10:00:00", "抽纸"),
            arrayOf(Platform.TAO_BAO, "com.alibaba.triver.container.TriverMainActivity",
                listOf("实付款¥59.00", "下单时间", "2024-05-03 14:20:11.000", "号码保护", "张三"), "59.00", "2024-05-03 14:20:11", "外卖-张三"),
            // Other layouts of the same pages.
            arrayOf(Platform.ALIPAY, "com.alipay.android.msp.ui.views.MspContainerActivity",
                listOf("支付成功", "¥25.50", "肯德基"), "25.50", null, "肯德基"),
            arrayOf(Platform.JING_DONG, "com.jingdong.app.mall.bundle.cashierfinish.view.CashierUserContentCompleteActivity",
                listOf("支付成功", "支付（消费）", "￥0.01", "交易时间: 06月18日 11:16:44", "更多"), "0.01", null, "支付（消费）"),
            arrayOf(Platform.PIN_DUO_DUO, "com.xunmeng.pinduoduo.activity.NewPageActivity",
                listOf("账单详情", "支付说明", "支付0.00元，支付12.50元", "支付时间", "2024-05-02 10:00:00"),
                "12.50", "2024-05-02 10:00:00", ""),
            arrayOf(Platform.UNION_PAY, "com.unionpay.activity.react.UPActivityReactNative",
                listOf("返回", "交易详情", "便利店", "-￥18.80", "订单时间", "2024-05-01 12:00:00", "付款方式", "工商银行储蓄卡"),
                "18.80", "2024-05-01 12:00:00", "便利店"),
            arrayOf(Platform.TIK_TOK, "com.android.ttcjpaysdk.thirdparty.front.counter.dypay.activity.DyPayStandardActivity",
                listOf("支付成功", "¥", "9.90", "支付时间", "2024-05-01 20:15:30", "支付方式", "抖音月付"), "9.90", "2024-05-01 20:15:30", "抖音支付"),
        )
    }

    @Test
    fun recognisesPaymentPage() {
        val packageName = platform.packageName
        val root = screen(packageName, *texts.toTypedArray())
        val data = buildAnalysisResultData(root, root, packageName, page)
        val results = CopyOnWriteArrayList<TransactionAnalyzerResult>()
        // before and after bracket the whole analysis, so a time taken at recognition must fall
        // between them.
        val before = System.currentTimeMillis()

        // The !! fails at once if AnalyzerManager has no analyzer for the package.
        AnalyzerManager().getAnalyzer(packageName)!!.analyze(data) { results += it }
        // If the wait times out, idleMainUntil returns quietly and the assertion below reports the
        // failure.
        idleMainUntil { results.isNotEmpty() }
        val after = System.currentTimeMillis()

        assertFalse(results.isEmpty())
        // Every delivered result is checked, so an analyzer that reports more than once must give
        // the same answer each time.
        results.forEach {
            assertEquals(platform, it.platform)
            assertEquals(TransactionType.PAY, it.type)
            assertEquals(money, it.money.value)
            assertEquals(remark, it.remark)
            // A null expected time means the page carries none. dateTime is therefore checked
            // against the window around the call rather than against an exact stamp.
            if (time == null) {
                assertTrue(it.dateTime!! in before..after)
            } else {
                // stamp parses in the JVM's default time zone, so the analyzer's reading of the
                // page time must land on the same epoch value.
                assertEquals(stamp(time), it.dateTime)
            }
        }
    }
}
