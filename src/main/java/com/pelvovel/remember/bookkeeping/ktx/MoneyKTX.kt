package com.pelvovel.remember.bookkeeping.ktx

import java.math.BigDecimal
import java.util.Calendar

fun String.cent(): Int {
    return try {
        // "12.345" gives 1234 because toInt drops the fraction; unparseable input gives 0.
        BigDecimal(this).multiply(BigDecimal(100)).toInt()
    } catch (e: Exception) {
        0
    }
}

fun Int.cent2Dollar(isShowMoneySign: Boolean = false): String {
    // 1234 gives "12.34", or "￥12.34" with the sign; format uses the default locale.
    return "${if (isShowMoneySign) "￥" else ""}${"%.2f".format(this / 100.0)}"
}

/**
 * 计算当前日期到结束日期相差的天数（按自然日）
 * @param endTime 结束日期
 */
fun Long.calculateDaysDifference(endTime: Long): Long {
    val calendar1 = Calendar.getInstance()
    calendar1.timeInMillis = this
    calendar1[Calendar.HOUR_OF_DAY] = 0
    calendar1[Calendar.MINUTE] = 0
    calendar1[Calendar.SECOND] = 0
    calendar1[Calendar.MILLISECOND] = 0
    val calendar2 = Calendar.getInstance()
    calendar2.timeInMillis = endTime
    calendar2[Calendar.HOUR_OF_DAY] = 0
    calendar2[Calendar.MINUTE] = 0
    calendar2[Calendar.SECOND] = 0
    calendar2[Calendar.MILLISECOND] = 0
    // Both times are moved to local midnight, so this counts calendar days; it is negative when
    // endTime is earlier.
    // Rounded, so a 23- or 25-hour day at a clock change still counts as one day.
    return Math.round((calendar2.timeInMillis - calendar1.timeInMillis) / (24 * 60 * 60 * 1000.0))
}
