/*
 * Chains NodeDataAnalyzer instances so the first non-null result in list order wins and later
 * analyzers are not called; an empty list yields null.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer

// 依次尝试各解析器，返回第一个非空结果
class CombineNodeDataAnalyzer<T, R>(private val analyzerList: List<NodeDataAnalyzer<T, R>>) :
    NodeDataAnalyzer<T, R> {
    override fun parse(node: T): R? {
        analyzerList.forEach {
            it.parse(node)?.also { result ->
                return result
            }
        }
        return null
    }

}
