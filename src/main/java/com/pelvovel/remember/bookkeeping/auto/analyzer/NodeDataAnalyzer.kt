/*
 * Converts a node of type T to R; CombineNodeDataAnalyzer treats null as no result.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer

/**
 * 节点数据解析器
 */
interface NodeDataAnalyzer<T, R> {
    fun parse(node: T): R?
}
