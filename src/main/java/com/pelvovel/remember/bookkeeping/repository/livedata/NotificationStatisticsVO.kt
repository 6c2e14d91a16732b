/*
 * Pairs one notification statistic type with its computed integer value.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

data class NotificationStatisticsVO(
    val type: NotificationStatisticsDataType,
    val value: Int,
)
