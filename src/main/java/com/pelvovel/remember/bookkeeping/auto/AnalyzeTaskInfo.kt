/*
 * Holds one PlatformAnalyzer; equality, hashing and copy come from the data class.
 */
package com.pelvovel.remember.bookkeeping.auto

import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer

data class AnalyzeTaskInfo(val analyzer: PlatformAnalyzer)
