package com.pelvovel.remember.bookkeeping.auto.data

/**
 * Each label is listed in both simplified and traditional Chinese.
 */
object KeyConstants {
    val alipayTimeKeyList = listOf("创建时间" , "創建時間", "支付时间" , "支付時間")
    val alipayRemarkKeyList = listOf("备注" , "标签和备注" , "備註" , "標籤和備註" , "商品说明", "商品說明")
}
