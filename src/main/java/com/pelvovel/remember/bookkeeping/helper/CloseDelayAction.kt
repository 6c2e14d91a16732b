/*
 * A suspending action that just waits CLOSE_DELAY milliseconds, ignoring the coroutine scope it
 * receives.
 */
package com.pelvovel.remember.bookkeeping.helper

import com.pelvovel.remember.bookkeeping.constants.CLOSE_DELAY
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class CloseDelayAction : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(CLOSE_DELAY)
    }

}
