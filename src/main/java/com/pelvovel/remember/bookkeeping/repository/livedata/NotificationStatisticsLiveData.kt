/*
 * Builds the figures for the statistics notification. resolveData picks a book with
 * resolveCurrentBook, which falls back to the first book when the stored id is empty or unknown.
 * It then reads the two configured data types from app settings and drops NONE. For each type it
 * gets a date window from rangeDate, asks the statistics DAO for that window's totals, and picks
 * pay, income or their difference. The results, the book and the lock-screen flag go out together
 * as one NotificationVO.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import android.content.Context

import com.pelvovel.remember.bookkeeping.repository.getAppSetting
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsFilter
import com.pelvovel.remember.bookkeeping.repository.database.model.TransactionStatisticsVO
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType

import java.util.Calendar
import java.util.Date

class NotificationStatisticsLiveData(val context: Context) : RepositoryLiveData<NotificationVO>(NotificationVO(null, emptyList())) {

    /**
     * A null option set is treated as a general change and always triggers a refresh. Otherwise
     * one matching change type is enough.
     */
    override fun shouldNotifyDataChanged(options: Set<PlatformDataChangeType>?): Boolean {
        return if (options == null) true else options.any {
            when (it) {
                PlatformDataChangeType.BOOK,
                PlatformDataChangeType.CAPITAL,
                PlatformDataChangeType.TRANSACTION,
                PlatformDataChangeType.CURRENT_BOOK,
                PlatformDataChangeType.APP_SETTING -> true

                else -> false
            }
        }
    }

    override suspend fun resolveData(): NotificationVO {
        val userRepository = context.getUserRepository()
        userRepository.database.invalidateCachedConnection()
        val userSettingStore = context.getUserSettingStore()
        val currentBook = userSettingStore.readUserSetting().getValue(UserSettingKey.CurrentBookIdKey)
        val appSetting = context.getAppSetting()
        // statistics are shared by all types of the same group
        val dataGroup = mutableMapOf<String, TransactionStatisticsVO>()
        val book = resolveCurrentBook(currentBook)
        val onLockScreen = appSetting.notificationShowOnLockScreen
        // At most two entries survive the NONE filter, and each becomes one
        // NotificationStatisticsVO in the order dataOne, dataTwo.
        val list = listOf(appSetting.notificationDataOne, appSetting.notificationDataTwo).filter {
            it != NotificationStatisticsDataType.NONE
        }.mapNotNull {
            // Types in the same group share one cached result. For example, WEEK_PAY with
            // WEEK_SURPLUS runs a single week query, while TODAY_PAY with MONTH_INCOME runs two.
            var sta = dataGroup[it.groupType]
            if (sta == null) {
                // Without a book no query runs, and a default TransactionStatisticsVO is cached
                // for the group instead.
                sta = book?.let { b ->
                    val range = rangeDate(it)
                    userRepository.database.statisticsDao.getTransactionStatistics(
                        TransactionStatisticsFilter(
                            bookId = b.id,
                            startTime = range.first?.time,
                            endTime = range.second?.time,
                        )
                    )
                } ?: TransactionStatisticsVO()
                dataGroup[it.groupType] = sta
            }
            // Net is income minus pay, so income 300 with pay 500 gives -200. Any other childType,
            // including the empty one, yields 0.
            val value = when (it.childType) {
                "pay" -> {
                    sta.pay
                }
                "income" -> {
                    sta.income
                }
                "net" -> {
                    sta.income - sta.pay
                }
                else -> {
                    0
                }
            }
            NotificationStatisticsVO(it, value)
        }

        return NotificationVO(book, list, onLockScreen)
    }

    /**
     * Returns start and end for the type's group, both inside the current period. Groups other
     * than today, week, month and year get null bounds in the filter.
     */
    private fun rangeDate(type: NotificationStatisticsDataType): Pair<Date?, Date?> {
        when (type.groupType) {
            "today" -> {
                val today = Calendar.getInstance()
                today.zeroTime()
                val start = today.time
                today.endTime()
                return Pair(start, today.time)
            }
            "week" -> {
                // Making Monday the first day keeps Monday and Sunday inside the same week. On a
                // Wednesday, start is that week's Monday at 00:00:00.000 and end is the Sunday
                // four days later at 23:59:59.999.
                val week = Calendar.getInstance()
                week.firstDayOfWeek = Calendar.MONDAY
                val start = week.clone() as Calendar
                start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                start.zeroTime()
                val startTime = start.time
                val end = week.clone() as Calendar
                end.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
                end.endTime()
                return Pair(startTime, end.time)
            }
            "month" -> {
                val month = Calendar.getInstance()
                val start = month.clone() as Calendar
                start.set(Calendar.DAY_OF_MONTH, 1)
                start.zeroTime()
                val startTime = start.time
                val end = month.clone() as Calendar
                // The last day comes from the actual month length, for example 29 in a leap-year
                // February or 30 in April.
                end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE))
                end.endTime()
                return Pair(startTime, end.time)
            }
            "year" -> {
                val year = Calendar.getInstance()
                val start = year.clone() as Calendar
                start.set(Calendar.DAY_OF_YEAR, 1)
                start.zeroTime()
                val startTime = start.time
                val end = year.clone() as Calendar
                // Using the actual maximum gives 366 in a leap year and 365 otherwise.
                end.set(Calendar.DAY_OF_YEAR, end.getActualMaximum(Calendar.DAY_OF_YEAR))
                end.endTime()
                return Pair(startTime, end.time)
            }
            else -> {
                return Pair(null, null)
            }
        }
    }

    /**
     * Moves the calendar to the first millisecond of its day. endTime below moves it to the last,
     * so a window covers whole days.
     */
    private fun Calendar.zeroTime() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun Calendar.endTime() {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }

    /**
     * The stored id is tried first. If it is empty or matches no book, the first book from the DAO
     * is used, which may itself be null.
     */
    private suspend fun resolveCurrentBook(currentBook: String): Book? {
        val userRepository = context.getUserRepository()
        val bookDao = userRepository.database.bookDao
        if (currentBook.isNotEmpty()) {
            val book = bookDao.getBook(currentBook)
            if (book != null) {
                return book
            }
        }
        return bookDao.getFirstBook()
    }

}

/**
 * Relies on getRepositoryLiveData returning the instance registered for this class.
 */
val Context.notificationStatisticsLiveData: NotificationStatisticsLiveData
    get() = getRepositoryLiveData(NotificationStatisticsLiveData::class)
