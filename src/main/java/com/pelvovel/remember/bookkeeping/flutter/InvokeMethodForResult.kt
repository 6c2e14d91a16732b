/*
 * Turns a callback-style MethodChannel call into a suspending call that resumes with the result
 * cast to T. Three cases resume with FlutterAppException: a success whose result is null or not a
 * T, an error reply, and notImplemented. Only the error reply passes on the channel's code and
 * message. The other cases use the default code and the localized create-book-failed string from
 * the owner's context.
 */
package com.pelvovel.remember.bookkeeping.flutter

import com.pelvovel.remember.bookkeeping.R
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 将基于回调的MethodChannel api包装成挂起函数
 * @param channel 方法通道
 * @param method 方法名
 * @param arguments 参数
 * @return 调用结果
 */
internal suspend inline fun <reified T : Any> invokeMethodForResult(
    channel: MethodChannel,
    method: String,
    arguments: Any?,
    owner: FlutterAppDelegateV2Impl,
): T {
    return suspendCancellableCoroutine { continuation ->
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // Because T is reified, the safe cast checks the real type, and a mismatch gives
                // null, which is handled like a missing result.
                val data = result as? T
                if (data == null) {
                    val defaultErrorMsg = owner.context.getString(R.string.auto_bookkeeping_create_book_failed)
                    continuation.resumeWithException(
                        FlutterAppException(
                            message = defaultErrorMsg
                        )
                    )
                } else {
                    continuation.resume(data)
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                continuation.resumeWithException(
                    FlutterAppException(
                        code = errorCode,
                        message = errorMessage
                            ?: owner.context.getString(R.string.auto_bookkeeping_create_book_failed),
                    )
                )
            }

            override fun notImplemented() {
                val defaultErrorMsg = owner.context.getString(R.string.auto_bookkeeping_create_book_failed)
                continuation.resumeWithException(
                    FlutterAppException(
                        message = defaultErrorMsg,
                    )
                )
            }
        })
    }
}
