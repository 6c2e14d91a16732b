package com.pelvovel.remember.bookkeeping.flutter

/**
 * 通知flutter端交易记录已经更新
 */
internal fun FlutterAppDelegateV2Impl.notifyTransactionUpdated() {
    // Tells Flutter that transactions changed, and is skipped silently when no method channel is
    // available.
    methodChannelProvider.directGetMethodChannel()?.invokeMethod("notifyUpdateTransaction", null)
}
