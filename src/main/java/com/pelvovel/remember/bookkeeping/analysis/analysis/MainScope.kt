package com.pelvovel.remember.bookkeeping.analysis.analysis

import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread scope that fire-and-forget work is launched in (mainScope of
 * DataGetOpteration.kt); it lives as long as the process.
 */
fun getMainScope(): CoroutineScope = mainScope
