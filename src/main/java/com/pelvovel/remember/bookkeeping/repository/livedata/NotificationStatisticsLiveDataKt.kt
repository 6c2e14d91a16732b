@file:JvmName("NotificationStatisticsLiveDataKt")

package com.pelvovel.remember.bookkeeping.repository.livedata

import android.content.Context

/**
 * The cast relies on getRepositoryLiveData returning the instance registered for this class.
 */
val Context.notificationStatisticsLiveData: NotificationStatisticsLiveData
    get() = getRepositoryLiveData(NotificationStatisticsLiveData::class) as NotificationStatisticsLiveData
