/*
 * A node data analyzer that also exposes a patternText string.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer

/**
 * 带匹配文本的节点数据解析器
 */
interface PatternNodeDataAnalyzer<T, R> : NodeDataAnalyzer<T, R> {
    val patternText: String
}
