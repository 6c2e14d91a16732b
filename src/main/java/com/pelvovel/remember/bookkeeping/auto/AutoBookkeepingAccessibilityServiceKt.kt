package com.pelvovel.remember.bookkeeping.auto

import android.os.Build

/**
 *获取设备型号(厂商+型号，日志输出完整设备信息)
 */
fun getDeviceModel(): String {
    val brandName = Build.MANUFACTURER
    val modelName = Build.MODEL
    // This full string only goes to the log. Callers get just manufacturer and model,
    // space-separated.
    val deviceName = brandName + "-" + Build.DEVICE + "-" + Build.BRAND + "-" + Build.BOARD + "-" + modelName
    // Read once into a local so the null check and the log call use the same logger.
    val logger = autoLogger
    if (logger != null && logger.isOpenLog) {
        logger.info("设备信息：${deviceName}")
    }
    //厂商 型号
    return "$brandName $modelName"
}
