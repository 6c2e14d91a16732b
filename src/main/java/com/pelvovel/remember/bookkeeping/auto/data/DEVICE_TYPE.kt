package com.pelvovel.remember.bookkeeping.auto.data

object DEVICE_TYPE {
    const val OPPO_A56 = "OPPO A56"


    const val REDMI_K50 = "Xiaomi 22041211AC"


    const val HUAWEI_AL10 = "HUAWEI PLA-AL10"
    const val HUAWEI_AN10 = "HUAWEI EBG-AN10"
    const val HUAWEI_AL60 = "HUAWEI ABR-AL60"

    /**
     * Each value joins brand and model with a space, e.g. "HUAWEI PLA-AL10".
     */
    val deviceList = listOf(
        OPPO_A56,
        REDMI_K50,
        HUAWEI_AL10,
        HUAWEI_AL60,
        HUAWEI_AN10,
    )
}
