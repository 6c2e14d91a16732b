/*
 * Defines the contract for analyzing captured node data, which reports results through a callback
 * rather than returning them. It also supplies stateless default helpers: flattening an
 * accessibility node tree into strings, pulling an unsigned amount out of text, converting between
 * date strings and epoch milliseconds, and splitting card-name and amount phrases. The helpers do
 * not call each other, so each can be used on its own.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer

import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

interface NodeAnalyzer {
    fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    )

    /**
     * Walks the tree depth-first and appends strings to the caller's list in child order; a null
     * root adds nothing.
     */
    fun getAllData(
        dataArrayList: java.util.ArrayList<String>,
        rootInfo: AccessibilityNodeInfo?,
        isOnlyGetTextView: Boolean = false,
        isCanGetContentDescription: Boolean = false
    ) {
        rootInfo?.let { root ->
            if (root.childCount > 0) {
                for (i in 0 until root.childCount) {
                    root.getChild(i)?.let { childNode ->
                        if (childNode.childCount > 0) {
                            // A node with children contributes its own string only when it has a
                            // content description and isCanGetContentDescription is true. Its
                            // non-empty text is preferred over the description, and its children
                            // are visited either way.
                            if (childNode.contentDescription != null) {
                                if (isCanGetContentDescription) {
                                    val contentDescription =
                                        childNode.contentDescription.toString()
                                    if (childNode.text != null && childNode.text.toString().isNotEmpty()) {
                                        dataArrayList.add(childNode.text.toString())
                                    } else {
                                        if (contentDescription.isNotEmpty()) {
                                            dataArrayList.add(contentDescription)
                                        }
                                    }
                                }
                            }
                            getAllData(
                                dataArrayList,
                                childNode,
                                isOnlyGetTextView,
                                isCanGetContentDescription
                            )
                        } else {
                            // A leaf whose text is null adds nothing, even if it has a content
                            // description.
                            childNode.text?.let {
                                // In this mode only leaves of the three listed class names count,
                                // and their content descriptions are never used.
                                if (isOnlyGetTextView) {
                                    if (childNode.className == "android.widget.TextView" || childNode.className == "com.lynx.tasm.behavior.ui.text.FlattenUIText" || childNode.className == "android.view.View") {
                                        val str = childNode.text.toString()
                                        if (str.isNotEmpty()) {
                                            dataArrayList.add(str)
                                        }
                                    }
                                } else {
                                    val str = childNode.text.toString()
                                    if (str.isNotEmpty()) {
                                        dataArrayList.add(str)
                                    } else {
                                        // The content description is used only as a fallback when
                                        // the leaf's text is empty.
                                        if (childNode.contentDescription != null) {
                                            if (isCanGetContentDescription) {
                                                val strc =
                                                    childNode.contentDescription.toString()
                                                if (strc.isNotEmpty()) {
                                                    dataArrayList.add(strc)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun getMoneyFromText(str: String): String {
        try {
            // Commas are removed first, so "1,234.50" can be matched as one number.
            val str = str.replace(",", "")
            val pattern =
                Pattern.compile("((-)?(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){1,2})?)") // 判断小数点后2位的数字的正则表达式
            val matcher = pattern.matcher(str)
            if (matcher.find()) {
                // The first match wins and any minus sign is dropped, so results are always
                // unsigned. For example, "-¥1,234.567" becomes "1234.56", because at most two
                // decimals are taken. For "007", the leading zero alone matches, giving "0".
                return matcher.group().replace("-", "")
            }
        } catch (e: Exception) {

        }
        // Returns an empty string when there is no number or when an exception is raised.
        return ""
    }

    /**
     * Returns 0 on a parse failure, which cannot be told apart from the epoch itself. Under the
     * default pattern, a string without the ".SSS" milliseconds part fails to parse.
     */
    fun dateToStamp(s: String, pattern: String = "yyyy-MM-dd HH:mm:ss.SSS"): Long {
        try {
            val simpleDateFormat = SimpleDateFormat(pattern)
            val date: Date? = simpleDateFormat.parse(s)
            return date?.time ?: 0
        } catch (e: Exception) {
            Log.e("dateToStamp", "parse error", e)
        }
        return 0
    }

    fun extractPayCardInfo(text: String): Pair<String, String>? {
        return try {
            val regex = Regex("(.+?),支出(\\d+(\\.\\d+)?)元")
            val matchResult = regex.find(text)
            // The lazy group takes everything before the first ",支出<number>元"; for example,
            // "X卡,支出12.50元" gives ("X卡", "12.50"). The decimal-only group is not destructured, and
            // there is no match gives null.
            matchResult?.destructured?.let { (cardName, amount) ->
                Pair(cardName, amount)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun extractIncomeCardInfo(text: String): Pair<String, String>? {
        return try {
            // Same as extractPayCardInfo, but matches the ",收入<number>元" form.
            val regex = Regex("(.+?),收入(\\d+(\\.\\d+)?)元")
            val matchResult = regex.find(text)
            matchResult?.destructured?.let { (cardName, amount) ->
                Pair(cardName, amount)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun extractIncomeCardInfo1(text: String): Pair<String, String>? {
        return try {
            // Expects a space before "收入¥" and has no trailing "元".
            val regex = Regex("(.+?) 收入¥(\\d+(\\.\\d+)?)")
            val matchResult = regex.find(text)
            matchResult?.destructured?.let { (cardName, amount) ->
                Pair(cardName, amount)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getStrTime(time: Long, pattern: String = "yyyy-MM-dd"): String {
        // Time values of zero or below give an empty string, which matches dateToStamp's failure
        // value of 0.
        if (time <= 0) {
            return ""
        } else {
            return SimpleDateFormat(pattern, Locale.getDefault()).format(
                Date(
                    time
                )
            )
        }
    }
}
