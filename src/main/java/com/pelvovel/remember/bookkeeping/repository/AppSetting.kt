/*
 * Holds the user's app preferences and loads them from a JSON settings file. The loader reads the
 * file's text and parses it into a JsonObject. It then builds an AppSetting key by key, so a
 * missing file, empty text or an absent key each yields that field's default.
 */
package com.pelvovel.remember.bookkeeping.repository

import android.content.Context
import com.google.gson.JsonObject
import com.pelvovel.remember.bookkeeping.repository.livedata.NotificationStatisticsDataType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class AppSetting(
    var themeType: Int = 0,
    var hideBackground: Boolean = false,
    var excludingAutoPlatform: List<String> = emptyList(),
    var notificationDataOne: NotificationStatisticsDataType = NotificationStatisticsDataType.MONTH_PAY,
    var notificationDataTwo: NotificationStatisticsDataType = NotificationStatisticsDataType.MONTH_INCOME,
    var notificationShowOnLockScreen: Boolean = true,
)

/**
 * Reading and parsing run on Dispatchers.IO, so callers may invoke this from the main thread.
 */
suspend fun Context.getAppSetting() = withContext(Dispatchers.IO) {
    val appSettingsFile = getAndroidBridgeFile()
    if (!appSettingsFile.exists()) {
        return@withContext AppSetting()
    }
    val content = appSettingsFile.readText()
    /**
     * Empty text is caught here, before Gson sees it.
     */
    if (content.isEmpty()) {
        return@withContext AppSetting()
    }
    val appSettings = gson.fromJson(content, JsonObject::class.java)
    /**
     * Fallbacks here match the data class defaults, so partial files load consistently.
     */
    val themeType = appSettings["themeType"]?.asInt ?: 0
    val hideBackground = appSettings["hideBackground"]?.asBoolean ?: false
    /**
     * A non-array value is skipped by takeIf. Any exception while reading elements, such as an
     * element that is not a string, gives an empty list instead of failing the whole load.
     */
    val excludingAutoPlatform = try {
        appSettings["excludingAutoPlatform"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
    /**
     * Two fallbacks apply here. An absent key resolves MONTH_PAY's own value, and if resolve
     * yields null for a stored number, MONTH_PAY is used directly.
     */
    val notificationDataOne = NotificationStatisticsDataType.resolve(appSettings["notificationDataOne"]?.asInt ?: NotificationStatisticsDataType.MONTH_PAY.value) ?: NotificationStatisticsDataType.MONTH_PAY
    val notificationDataTwo = NotificationStatisticsDataType.resolve(appSettings["notificationDataTwo"]?.asInt ?: NotificationStatisticsDataType.MONTH_INCOME.value) ?: NotificationStatisticsDataType.MONTH_INCOME
    val notificationShowOnLockScreen = appSettings["notificationShowOnLockScreen"]?.asBoolean ?: true
    AppSetting(
        themeType = themeType,
        hideBackground = hideBackground,
        excludingAutoPlatform = excludingAutoPlatform,
        notificationDataOne = notificationDataOne,
        notificationDataTwo = notificationDataTwo,
        notificationShowOnLockScreen = notificationShowOnLockScreen,
    )
}
