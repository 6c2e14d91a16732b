/*
 * Serializable event that carries a single integer uiType.
 */
package com.pelvovel.remember.bookkeeping.event

import java.io.Serializable

class AuToUiTypeEvent(val uiType: Int): Serializable {

}
