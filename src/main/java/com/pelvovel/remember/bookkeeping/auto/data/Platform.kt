package com.pelvovel.remember.bookkeeping.auto.data

/**
 * Each constant pairs an app with its Android package name; values are case-sensitive identifiers.
 */
enum class Platform(val packageName: String) {
    WECHAT("com.tencent.mm"),
    ALIPAY("com.eg.android.AlipayGphone"),// 支付宝
    UNION_PAY("com.unionpay"), //银联
    E_CNY("cn.gov.pbc.dcep"), //数字人民币
    TIK_TOK("com.ss.android.ugc.aweme"), // 抖音
    MEI_TUAN("com.sankuai.meituan"), // 美团
    MEI_TUAN_TAKE_OUT("com.sankuai.meituan.takeoutnew"), // 美团外卖
    PIN_DUO_DUO("com.xunmeng.pinduoduo"), //拼多多
    JING_DONG("com.jingdong.app.mall"),//京东
    TAO_BAO("com.taobao.taobao")//淘宝

}
