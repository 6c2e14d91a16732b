package com.pelvovel.remember.bookkeeping.auto.constant

//京东页面
object JingDongPage {

    //账单详情
    val BILL_DETAIL_ACTIVITY: String = "com.ss.android.ugc.aweme.live.LiveDummyActivity"
    //京东红包
    val LUCK_MONEY_ACTIVITY: String = "com.android.ttcjpaysdk.thirdparty.front.counter.dypay.activity.DyPayStandardActivity"
    //京东红包收入
    val LUCK_MONEY_INCOME: String = "com.ss.android.ugc.aweme.fund.redpacket.RedPacketReceiveActivity"

}
