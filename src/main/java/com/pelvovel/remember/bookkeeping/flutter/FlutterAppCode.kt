/*
 * Holds string code constants named UNKNOWN and VIP.
 */
package com.pelvovel.remember.bookkeeping.flutter

class FlutterAppCode {
    companion object {
        const val UNKNOWN = "-1"
        const val VIP = "1"
    }
}
