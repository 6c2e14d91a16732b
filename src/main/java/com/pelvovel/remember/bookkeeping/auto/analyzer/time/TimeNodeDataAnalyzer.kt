/*
 * Turns Chinese date-time text into a java.util.Date: year 年 month 月 day 日, then
 * hour:minute:second. The single parser is stored under its pattern text and fetched with
 * findDateNodeDataAnalyzer. parse returns null when the text does not match. It logs its input and
 * the split fields only when autoLogger exists and has logging switched on.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.time

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeDataAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PatternNodeDataAnalyzer
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

private val patternNodeDataAnalyzerMap =
    listOf(
        object : PatternNodeDataAnalyzer<String, Date> {
            override val patternText = "^(\\d{4})年(\\d{1,2})月(\\d{1,2})日 (\\d{1,2}):(\\d{1,2}):(\\d{1,2})$"
            // Compiled once per parser object and reused on every parse call.
            val pattern: Pattern = Pattern.compile(patternText)
            override fun parse(node: String): Date? {
                autoLogger?.let {
                    if (it.isOpenLog) it.info("解析时间" + node + "," + "正则" + patternText)
                }
                val matcher: Matcher = pattern.matcher(node)
                // The ^ and $ anchors let find succeed only when the whole text matches; one- or
                // two-digit fields such as 9 or 09 both pass.
                if (matcher.find()) {
                    // Groups 1 to 6 hold year, month, day, hour, minute and second in that order;
                    // each holds only digits, so toInt cannot fail.
                    val year = matcher.group(1)!!.toInt()
                    val month = matcher.group(2)!!.toInt()
                    val day = matcher.group(3)!!.toInt()
                    val hour = matcher.group(4)!!.toInt()
                    val minute = matcher.group(5)!!.toInt()
                    val second = matcher.group(6)!!.toInt()

                    autoLogger?.let {
                        if (it.isOpenLog) {
                            it.info("时间解析结果Year: $year, Month: $month, Day: $day, Hour: $hour, Minute: $minute, Second: $second")
                        }
                    }

                    // Calendar months are zero-based, hence month - 1. Milliseconds are zero, so
                    // the same text gives the same date. The default time zone applies, and
                    // lenient rolling turns month 13 into the next year.
                    val calendar = Calendar.getInstance().apply {
                        set(year, month - 1, day, hour, minute, second)
                        set(Calendar.MILLISECOND, 0)
                    }

                    return calendar.time
                } else {
                    return null
                }
            }
        }
    ).associateBy { it.patternText }

fun findDateNodeDataAnalyzer(pattern: String): NodeDataAnalyzer<String, Date> {
    return patternNodeDataAnalyzerMap[pattern]!!
}
