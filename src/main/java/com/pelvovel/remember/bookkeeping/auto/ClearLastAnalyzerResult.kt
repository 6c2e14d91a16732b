/*
 * Resets the accessibility service's shared lastAnalyzerResult to null when one is held.
 */
package com.pelvovel.remember.bookkeeping.auto

/**
 * 清理上次分析结果
 */
internal suspend fun clearLastAnalyzerResult() {
    if (AutoBookkeepingAccessibilityService.lastAnalyzerResult != null) {
        AutoBookkeepingAccessibilityService.lastAnalyzerResult = null
    }
}
