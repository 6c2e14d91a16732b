/*
 * AnalyzerManager uses platform.packageName as this analyzer's lookup key. analyze delivers any
 * TransactionAnalyzerResult through the callback instead of returning it.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer

import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult

interface PlatformAnalyzer {
    // 所属平台
    val platform: Platform

    // 解析入口
    fun analyze(
        node: AnalysisResultData,
        onAnalysisResult: (TransactionAnalyzerResult) -> Unit
    )
}
