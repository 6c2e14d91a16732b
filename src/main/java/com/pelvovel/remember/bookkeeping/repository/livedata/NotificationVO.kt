/*
 * Bundles an optional book, its statistics entries and a lock-screen flag that defaults to true.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import com.pelvovel.remember.bookkeeping.repository.model.Book

data class NotificationVO (
    var book: Book? = null,
    var statisticsList: List<NotificationStatisticsVO>,
    var showOnLockScreen: Boolean = true
)
