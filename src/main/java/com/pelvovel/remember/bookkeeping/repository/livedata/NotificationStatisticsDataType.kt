/*
 * Lists the statistics a notification can show. Each entry has a stored integer code, a string
 * resource key, a group naming the time window or capital category, and a child naming which
 * figure to take. Entries in one group differ only by child, so a caller can run one query per
 * group and reuse it.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

enum class NotificationStatisticsDataType(
    val value: Int,
    val i18n: String,
    val groupType: String,
    val childType: String,
) {
    NONE(0, "notification_data_none", "none", "none"),
    TODAY_PAY(1, "notification_data_today_pay", "today", "pay"),
    TODAY_INCOME(2, "notification_data_today_revenue", "today", "income"),
    TODAY_SURPLUS(3, "notification_data_today_surplus", "today", "net"),

    WEEK_PAY(4, "notification_data_week_pay", "week", "pay"),
    WEEK_INCOME(5, "notification_data_week_revenue", "week", "income"),
    WEEK_SURPLUS(6, "notification_data_week_surplus", "week", "net"),

    MONTH_PAY(7, "notification_data_month_pay", "month", "pay"),
    MONTH_INCOME(8, "notification_data_month_revenue", "month", "income"),
    MONTH_SURPLUS(9, "notification_data_month_surplus", "month", "net"),

    YEAR_PAY(10, "notification_data_year_pay", "year", "pay"),
    YEAR_INCOME(11, "notification_data_year_revenue", "year", "income"),
    YEAR_SURPLUS(12, "notification_data_year_surplus", "year", "net"),

    TOTAL_PAY(13, "notification_data_total_pay", "total", "pay"),
    TOTAL_INCOME(14, "notification_data_total_revenue", "total", "income"),
    TOTAL_SURPLUS(15, "notification_data_total_surplus", "total", "net"),

    /**
     * These capital entries have an empty childType, so they match none of the pay, income or net
     * cases that pick a figure from a group's statistics.
     */
    TOTAL_BALANCE(16, "notification_data_total_balance", "capital", ""),
    TOTAL_DEBT(17, "notification_data_total_debt", "capital", ""),
    TOTAL_NET_ASSETS(18, "notification_data_total_net_asset", "capital", "");

    companion object {
        /**
         * Checks the entries in declaration order and returns the first one whose value matches.
         * For example, resolve(5) gives WEEK_INCOME, and a code outside 0 to 18, such as 19, gives
         * null.
         */
        fun resolve(value: Int): NotificationStatisticsDataType? {
            for (v in NotificationStatisticsDataType.values()) {
                if (v.value == value) {
                    return v
                }
            }
            return null
        }
    }
}
