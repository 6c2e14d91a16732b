package com.pelvovel.remember.bookkeeping.repository

import com.pelvovel.remember.bookkeeping.repository.livedata.NotificationStatisticsDataType

/**
 * Defaults match the fallbacks getAppSetting uses when the file or a key is missing.
 */
data class AppSetting(
    var themeType: Int = 0,
    var hideBackground: Boolean = false,
    var excludingAutoPlatform: List<String> = emptyList(),
    var notificationDataOne: NotificationStatisticsDataType = NotificationStatisticsDataType.MONTH_PAY,
    var notificationDataTwo: NotificationStatisticsDataType = NotificationStatisticsDataType.MONTH_INCOME,
    var notificationShowOnLockScreen: Boolean = true,
)
