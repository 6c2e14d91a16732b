package com.pelvovel.remember.bookkeeping.analysis.analysis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

private val mainScope = MainScope()

/**
 * The main-thread scope that fire-and-forget work is launched in; it lives as long as the process.
 */
fun getMainScope(): CoroutineScope = mainScope
