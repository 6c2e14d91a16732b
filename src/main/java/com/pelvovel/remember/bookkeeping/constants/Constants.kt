/*
 * Holds fixed identifiers for recognising screens of other apps: fully qualified activity class
 * names, view resource ids and package names, plus a few numeric limits. Matching is by exact
 * string. The two functions compare a possibly null class name against these values with ==, so a
 * null or unlisted name yields false. isInAnalysisActivity accepts a fixed set of payment and bill
 * screens. isCanDestroyLastData accepts only the bill-list screen, and no name satisfies both
 * because that screen is absent from the first set. Neither function keeps state, so they can be
 * called in any order.
 */
package com.pelvovel.remember.bookkeeping.constants

const val DEFAULT_CATEGORY_ICON_COLOR = "#9e9e9e"; //默认颜色

val ZHIFUBAO_PAY_SUCCESS_ACTIVITY =
    "com.alipay.android.msp.ui.views.MspContainerActivity"
val ZHIFUBAO_PAY_SUCCESS_ACTIVITY_V2 = "com.alipay.android.msp.ui.views.MspUniRenderActivity"
val ZHIFUBAO_PAY_SUCCESS_ACTIVITY_V3 =
    "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity"
/**
 * The \$ escape stops Kotlin from reading $XRiverLite2 as a template, so the string holds the JVM
 * name of a nested class. Because matching is exact, V3 and V4 never match the same name.
 */
val ZHIFUBAO_PAY_SUCCESS_ACTIVITY_V4 =
    "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity\$XRiverLite2"
val ZHIFUBAO_MAIN_RECYCLERVIEW =
    "android.support.v7.widget.RecyclerView";
val ZHIFUBAO_BILL_DETAIL_ACTIVITY =
    "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity\$Main"
val ZHIFUBAO_PAY_LOGIN = "com.eg.android.AlipayGphone.AlipayLogin" //登录界面
val ZHIFUBAO_BILL_MAIN_LIST_ACTIVITY =
    "com.alipay.mobile.bill.list.ui.BillMainListActivity" //账单主页
/**
 * This is a plain platform class name, so an exact match on it alone cannot tell one app's dialog
 * from another's.
 */
val ZHIFUBAO_PAY_DIALOG = "android.app.Dialog" //支付宝金额输入弹窗

val WECHAT_BILL_LIST = "com.tencent.mm.ui.LauncherUI";

val WECHAT_PAY_SUCCESS_ACTIVITY = "com.tencent.mm.framework.app.UIPageFragmentActivity"

//微信付款成功 UI
val WECHAT_PAY_SUCCESS_ACTIVITY_2 = "com.tencent.mm.plugin.wallet_index.ui.WalletBrandUI"

val WECHAT_GROUP_PAY_AA_ACTIVITY = "com.tencent.mm.plugin.aa.ui.PaylistAAUI" //微信群AA扣款界面
val WECHAT_GROUP_PAY_AA_ACTIVITY_V2 = "p34.i0"
/**
 * Unlike the class-name values, this one and the next hold view resource ids in package:id/name
 * form.
 */
val WECHAT_GROUP_EDIT_TEXT = "com.tencent.mm:id/bkk" //微信群支付输入金额界面
val WECHAT_GROUP_SEND = "com.tencent.mm:id/bql" //微信群支付发送 按钮

val MEITUAN_PAY_SUCCESS_ACTIVITY =
    "com.meituan.android.hybridcashier.HybridCashierActivity"

val WECHAT_BILL_DETAIL_ACTIVITY =
    "com.tencent.mm.plugin.webview.ui.tools.MMWebViewUI" //微信账单详情界面
val WECHAT_BILL_DETAIL_ACTIVITY_2 =
    "com.tencent.mm.plugin.mall.ui.MallIndexUIv2"
val WECHAT_BILL_DETAIL_ACTIVITY_3 =
    "com.tencent.mm.plugin.webview.ui.tools.WebviewMpUI"
val WECHAT_BILL_DETAIL_ACTIVITY_4 =
    "com.tencent.mm.plugin.webview.ui.tools.WebViewUI"

val WECHAT_RED_PACKET_RECEIVE =
    "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyNotHookReceiveUI" //微信红包界面
val WECHAT_RED_PACKET_BEFORE = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyBeforeDetailUI" //微信红包详情界面
val WECHAT_RED_PACKET = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyDetailUI" //微信红包详情界面

val WECHAT_REMITTANCE_DETAIL_ACTIVITY =
    "com.tencent.mm.plugin.remittance.ui.RemittanceDetailUI" //微信转账详情页面

/**
 * const vals are inlined at compile time, while the plain vals here are ordinary top-level
 * properties.
 */
const val YUN_SHAN_FU_PACKAGE_NAME = "com.unionpay"
val YUNSHANFU_PAY_SUCCESS_ACTIVITY =
    "com.unionpay.activity.react.UPActivityReactNative" // 云闪付支付成功页
val YUNSHANFU_MAIN_ACTIVITY = "com.unionpay.activity.UPActivityMain" // 云闪付主页
val YUNSHANFU_BILL_DETAIL_ACTIVITY = "com.unionpay.base.UPActivityDelegate" // 云闪付账单详情页

const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
const val ZHIFUBAO_PACKAGE_NAME = "com.eg.android.AlipayGphone"
const val PINDUODUO_PACKAGE_NAME = "com.xunmeng.pinduoduo"
const val MEITUAN_PACKAGE_NAME = "com.sankuai.meituan"
const val MEITUAN_WAIMAI_PACKAGE_NAME = "com.sankuai.meituan.takeoutnew"
const val SHUZIRENMINGBI_PAGE_NAME = "cn.gov.pbc.dcep"


val TRANSACTION_REMARK_MAX_LENGTH = 255 // 账单备注最大长度
val EDIT_TEXT_NAME = "android.widget.EditText"
val AUTO_RECORD_TRANSACTION_COUNT = 99
val CLOSE_DELAY = 1000L

/**
 * Returns true only for an exact match with one of the listed values. YUNSHANFU_MAIN_ACTIVITY,
 * WECHAT_BILL_LIST and WECHAT_GROUP_PAY_AA_ACTIVITY_V2 are not listed and give false, so
 * recognising another screen means adding a clause here.
 */
fun isInAnalysisActivity(className: String?): Boolean {
    if (className == null) {
        return false;
    }
    return className == WECHAT_PAY_SUCCESS_ACTIVITY
            || className == WECHAT_PAY_SUCCESS_ACTIVITY_2
            || className == WECHAT_BILL_DETAIL_ACTIVITY
            || className == WECHAT_BILL_DETAIL_ACTIVITY_2
            || className == WECHAT_BILL_DETAIL_ACTIVITY_3
            || className == WECHAT_RED_PACKET_BEFORE
            || className == WECHAT_RED_PACKET
            || className == WECHAT_GROUP_PAY_AA_ACTIVITY
            || className == WECHAT_REMITTANCE_DETAIL_ACTIVITY

            || className == ZHIFUBAO_BILL_DETAIL_ACTIVITY
            || className == ZHIFUBAO_PAY_SUCCESS_ACTIVITY
            || className == ZHIFUBAO_PAY_SUCCESS_ACTIVITY_V2
            || className == ZHIFUBAO_PAY_SUCCESS_ACTIVITY_V3
            || className == ZHIFUBAO_PAY_SUCCESS_ACTIVITY_V4

            || className == WECHAT_RED_PACKET_RECEIVE
            || className == YUNSHANFU_PAY_SUCCESS_ACTIVITY
            || className == YUNSHANFU_BILL_DETAIL_ACTIVITY
            || className == MEITUAN_PAY_SUCCESS_ACTIVITY
            || className == WECHAT_BILL_DETAIL_ACTIVITY_4
}

/**
 * WECHAT_BILL_LIST is the only name that gives true; for example, WECHAT_RED_PACKET gives false.
 */
fun isCanDestroyLastData(className: String?): Boolean {
    if (className == null) {
        return false;
    }
    return className == WECHAT_BILL_LIST
}
