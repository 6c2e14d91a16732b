package com.pelvovel.remember.bookkeeping.analysis.analysis

import java.util.regex.Pattern

/**
 * Shared by the screen-text parsers of the older analysis.
 */
abstract class BaseAnalysisOperation {

    /**
     * The first number in the text, commas removed, without its sign and with at most two
     * decimals: "-1,234.567元" gives "1234.56"; text without digits gives "".
     */
    fun getMoneyFromText(str: String): String {
        val matcher = Pattern.compile("(-)?(([1-9]\\d*)|0)(\\.\\d{1,2})?").matcher(str.replace(",", ""))
        return if (matcher.find()) matcher.group().replace("-", "") else ""
    }
}
