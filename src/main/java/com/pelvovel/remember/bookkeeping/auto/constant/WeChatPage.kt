/*
 * Holds fully qualified activity class names from the WeChat app as strings, grouped by page role.
 * Some roles have several numbered entries, each naming a different activity class.
 */
package com.pelvovel.remember.bookkeeping.auto.constant

//微信页面
object WeChatPage {

    //首页
    const val LauncherUI: String = "com.tencent.mm.ui.LauncherUI"
    //收付款
    const val RemittanceDetailUI: String = "com.tencent.mm.plugin.remittance.ui.RemittanceDetailUI"
    //AA付款
    const val PaylistAAUI: String = "com.tencent.mm.plugin.aa.ui.PaylistAAUI"

    //微信红包
    val WECHAT_RED_PACKET_BEFORE: String = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyBeforeDetailUI"

    //微信红包收入
    val WECHAT_RED_PACKET: String = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyDetailUI"

    //微信支付成功页面
    const val WECHAT_PAY_SUCCESS_ACTIVITY: String = "com.tencent.mm.framework.app.UIPageFragmentActivity"
    /**
     * This is a second activity class name under the pay-success heading above.
     */
    const val WECHAT_PAY_SUCCESS_ACTIVITY_2: String = "com.tencent.mm.plugin.wallet_index.ui.WalletBrandUI"
    //账单详情
    val WECHAT_BILL_DETAIL_ACTIVITY: String = "com.tencent.mm.plugin.webview.ui.tools.MMWebViewUI"
    /**
     * The numbered bill-detail entries name different activity classes: two web views, a wallet
     * index and a mini-program web view.
     */
    val WECHAT_BILL_DETAIL_ACTIVITY_2: String = "com.tencent.mm.plugin.mall.ui.MallIndexUIv2"

    val WECHAT_BILL_DETAIL_ACTIVITY_3: String =
        "com.tencent.mm.plugin.webview.ui.tools.WebviewMpUI"
    /**
     * This name differs from the first entry only in its package-free class name, WebViewUI versus
     * MMWebViewUI, so the two can't be merged.
     */
    val WECHAT_BILL_DETAIL_ACTIVITY_4: String = "com.tencent.mm.plugin.webview.ui.tools.WebViewUI"
    //微信二维码收入页面
    val WECHAT_QRCODE_INCOME_ACTIVITY: String = "com.tencent.mm.plugin.collect.ui.WalletCollectQrCodeUI"
    //收款成功后跳转的小程序界面
    val WECHAT_SHOUKUAN_DETAIL: String = "com.tencent.mm.plugin.appbrand.ui.AppBrandUI00"
}
