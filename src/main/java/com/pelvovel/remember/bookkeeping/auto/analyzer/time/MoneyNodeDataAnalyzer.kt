/*
 * Parses on-screen money text into TransactionMoney through a registry of regex parsers keyed by
 * their exact pattern text. A caller looks one up with findMoneyNodeDataAnalyzer and calls parse,
 * which returns null for text the pattern rejects.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.time

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeDataAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.PatternNodeDataAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney

private val patternNodeDataAnalyzerMap =
    listOf(
        object : PatternNodeDataAnalyzer<String, TransactionMoney> {
            override val patternText = "^[+-]?\\d+\\.\\d{2}$"
            private val pattern = Regex(patternText)

            override fun parse(node: String): TransactionMoney? {
                if (!pattern.matches(node)) return null
                // A leading sign goes in the first argument and is cut from the value, so "-12.50"
                // gives "-" and "12.50".
                return when (node[0]) {
                    '+', '-' -> TransactionMoney(node[0].toString(), value = node.substring(1), source = node)
                    else -> TransactionMoney(value = node, source = node)
                }
            }
        },
        object : PatternNodeDataAnalyzer<String, TransactionMoney> {
            override val patternText = "^[-+]?¥(\\d{1,3}(,\\d{3})*|\\d+)(\\.\\d{2})?$"
            private val pattern = Regex(patternText)

            override fun parse(node: String): TransactionMoney? {
                if (!pattern.matches(node)) return null
                return when (node[0]) {
                    '+', '-' -> TransactionMoney(node[0].toString(), node[1].toString(), node.substring(2), node)
                    else -> TransactionMoney(currency = node[0].toString(), value = node.substring(1), source = node)
                }
            }
        }
    ).associateBy { it.patternText }

fun findMoneyNodeDataAnalyzer(pattern: String): NodeDataAnalyzer<String, TransactionMoney> {
    // The key must equal a registered patternText exactly; any other string throws
    // NullPointerException.
    return patternNodeDataAnalyzerMap[pattern]!!
}
