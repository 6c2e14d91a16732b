/*
 * Holds fully qualified activity class names from the Alipay app as strings. The const entries are
 * inlined at compile time, while the plain val entries are read through the object at runtime.
 */
package com.pelvovel.remember.bookkeeping.auto.constant

object AlipayPage {

    const val MspUniRenderActivity: String = "com.alipay.android.msp.ui.views.MspUniRenderActivity"
    /**
     * The escaped dollar sign keeps Kotlin from reading it as a string template, so the string
     * names a nested class.
     */
    const val NebulaActivity: String = "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity\$Main"
    const val PaySuccessActivity: String = "com.alipay.android.msp.ui.views.MspContainerActivity"
    // 账单详情
    val XRiverActivity: String = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity"
    // 商家扫码支付页面
    val OnsitepayActivity: String = "com.alipay.mobile.onsitepay.merge.OnsitepayActivity"
    val XRiverLite2: String = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity\$XRiverLite2"

    val NFC_PAY_SUCCESS_PAGE: String =
        "com.alipay.android.phone.businesscommon.ucdp.nfc.activity.NResPageActivity"

    val NFC_PAY_START_PAGE: String = "com.alipay.mobile.quinox.SchemeLauncherActivity"

}
