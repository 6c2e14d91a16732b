/*
 * Connects a Flutter method channel to the Android auto bookkeeping controls. Each Dart call is
 * dispatched by method name to a permission check, a settings screen, the RMAutoBookkeepingBridge
 * singleton or a repository change notification. The channel lives from onAttachedToEngine to
 * onDetachedFromEngine, and the Activity reference follows the activity lifecycle callbacks, so
 * most handlers reply with error code "1" when no Activity is attached. Native code also uses the
 * same channel to push status changes to Dart and to ask Dart to initialize the database.
 */
package com.pelvovel.remember.bookkeeping

import android.app.Activity
import com.tencent.bugly.crashreport.CrashReport
import com.pelvovel.remember.bookkeeping.auto.canDrawOverlays
import com.pelvovel.remember.bookkeeping.auto.getAccessibilityStatus
import com.pelvovel.remember.bookkeeping.auto.isIgnoreBattery
import com.pelvovel.remember.bookkeeping.auto.openAccessibilitySettings
import com.pelvovel.remember.bookkeeping.auto.openDrawOverlaysSetting
import com.pelvovel.remember.bookkeeping.auto.openIgnoreBatteryOptimizationSettings
import com.pelvovel.remember.bookkeeping.repository.FlutterDatabaseInitialization
import com.pelvovel.remember.bookkeeping.repository.FlutterDatabaseInitializationException
import com.pelvovel.remember.bookkeeping.repository.setFlutterDatabaseInitialization
import com.pelvovel.remember.bookkeeping.repository.notifyRepositoryChanged
import com.pelvovel.remember.bookkeeping.repository.setting.appPreferenceStore
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import com.pelvovel.remember.bookkeeping.service.RMAutoBookkeepingBridge
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class MainPlugin : FlutterPlugin, ActivityAware {

    companion object {
        /**
         * 防止插件名冲突
         */
        private const val CHANNEL = "com.pelvovel.remember.bookkeeping/main_plugin"

        /**
         * activity 未绑定
         */
        private const val ERROR_CODE_UNBIND_ACTIVITY = "1"

        /**
         * 打开页面错误
         */
        private const val ERROR_CODE_OPEN_ERROR = "2"

        /**
         * 方法不存在
         */
        private const val ERROR_CODE_NOT_IMPLEMENTED = "0"
    }

    /**
     * Set by the attach and reattach callbacks and cleared by the detach callbacks. Handlers read
     * it on every call, so it can be null while the engine runs without an activity.
     */
    private var mActivity: Activity? = null
    /**
     * Non-null only between engine attach and detach. The status listener and the database
     * initialization hook both depend on it: the listener drops events and the hook throws when it
     * is null.
     */
    private var mMethodChannel: MethodChannel? = null
    /**
     * Held as one val so that the lambda instance registered with the bridge is the same one later
     * unregistered. Status values raised while the channel is null are dropped.
     */
    private val onAutoStatusChangedListener: (Int) -> Unit = {
        mMethodChannel?.invokeMethod("onAutoStatusChanged", it)
    }

    init {
        // Registered in the constructor, before any engine attach. An initialization request made
        // in that window fails at once with the "start the app once" exception.
        setFlutterDatabaseInitialization(object : FlutterDatabaseInitialization {
            override suspend fun initialization(userId: String): String {
                // Copied into a local so that a detach that nulls the field does not affect a
                // request already in progress.
                val methodChannel = mMethodChannel ?: throw FlutterDatabaseInitializationException("请启动一次app")
                // 10 * 1000L is 10,000 ms. If Dart has not replied by then, withTimeout cancels
                // the suspended coroutine and throws TimeoutCancellationException to the caller.
                return withTimeout(10 * 1000L) {
                    suspendCancellableCoroutine<String> { continuation ->
                        methodChannel.invokeMethod("initializationDataBase", userId, object : MethodChannel.Result {
                            override fun success(result: Any?) {
                                // The reply is expected to be a String. A null or non-String reply
                                // makes the cast throw inside this callback, before resume is
                                // called.
                                continuation.resume(result as String)
                            }

                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                // A Dart error becomes FlutterDatabaseInitializationException with
                                // Dart's message, or with a fixed connection-error text when that
                                // message is null.
                                continuation.resumeWithException(FlutterDatabaseInitializationException(errorMessage
                                        ?: "连接异常"))
                            }

                            // Nothing resumes the continuation here, so a missing Dart handler
                            // only shows up as the 10-second timeout.
                            override fun notImplemented() {
                            }

                        })
                    }
                }
            }

        })
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // A new channel is created on each engine attach. The handler below runs once per incoming
        // Dart call.
        val channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "notifyDataChanged" -> {
                    // The same Int argument goes to the bridge and, expanded into a list by
                    // PlatformDataChangeType.resolveList, to the repository listeners. A non-Int
                    // argument makes the cast throw out of the handler before any reply is sent.
                    RMAutoBookkeepingBridge.instance.notifyDataChanged(call.arguments as Int)
                    notifyRepositoryChanged(PlatformDataChangeType.resolveList(call.arguments as Int))
                    result.success(null)
                }
                "requestOpenAccessibility" -> {
                    when {
                        mActivity == null -> {
                            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
                        }
                        // A status of 0 is the only value treated as enabled. Any other value
                        // opens the accessibility settings instead.
                        getAccessibilityStatus(mActivity as Activity) == 0 -> {
                            // 拥有该权限，不再请求
                            result.success(null)
                        }
                        else -> {
                            // runCatching turns a failed settings launch into error code "2", with
                            // the message and toString as details. A success reply only means the
                            // screen was opened, not that the user granted the permission.
                            runCatching {
                                openAccessibilitySettings(mActivity as Activity)
                            }.onSuccess {
                                result.success(null)
                            }.onFailure { e ->
                                result.error(ERROR_CODE_OPEN_ERROR, e.message, e.toString())
                            }
                        }
                    }
                }
                "getAccessibilityStatusDetail" -> {
                    when {
                        mActivity == null -> {
                            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
                        }
                        else -> {
                            // The four values are read at call time. Dart must look them up by
                            // these exact keys.
                            result.success(mapOf(
                                    "canDrawOverlays" to canDrawOverlays(mActivity as Activity),
                                    "accessibilityStatus" to getAccessibilityStatus(mActivity as Activity),
                                    "isIgnoreBattery" to isIgnoreBattery(mActivity as Activity),
                                    "serviceStatus" to RMAutoBookkeepingBridge.instance.status,
                            ))
                        }
                    }
                }
                "requestOpenDrawOverlays" -> {
                    when {
                        mActivity == null -> {
                            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
                        }
                        canDrawOverlays(mActivity as Activity) -> {
                            result.success(null)
                        }
                        else -> {
                            runCatching {
                                openDrawOverlaysSetting(mActivity as Activity)
                            }.onSuccess {
                                result.success(null)
                            }.onFailure { e ->
                                result.error(ERROR_CODE_OPEN_ERROR, e.message, e.toString())
                            }
                        }
                    }
                }

                "startAutoBookKeepingService" -> {
                    // Delegated because this call chains two permission checks before the service
                    // is resumed.
                    startAutoBookKeepingService(result)
                }
                "stopAutoBookKeepingService" -> {
                    when {
                        mActivity == null -> {
                            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
                        }
                        else -> {
                            // Unlike pause, stop needs an attached activity. Both reply with an
                            // empty string rather than null.
                            RMAutoBookkeepingBridge.instance.stop()
                            result.success("")
                        }
                    }
                }
                "pauseAutoBookKeepingService" -> {
                    RMAutoBookkeepingBridge.instance.pause()
                    result.success("")
                }
                "getAccessibilityServiceStatus" -> {
                    // Needs no activity; it returns the bridge's current status value.
                    result.success(RMAutoBookkeepingBridge.instance.status)
                }
                "requestIgnoreBatteryOptimizationSettings" -> {
                    when {
                        mActivity == null -> {
                            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
                        }
                        isIgnoreBattery(mActivity as Activity) -> {
                            // 拥有该权限，不再请求
                            result.success(null)
                        }
                        else -> {
                            runCatching {
                                openIgnoreBatteryOptimizationSettings(mActivity as Activity)
                            }.onSuccess {
                                result.success(null)
                            }.onFailure { e ->
                                result.error(ERROR_CODE_OPEN_ERROR, e.message, e.toString())
                            }
                        }
                    }
                }
                "initBugly"->{
                    // Initializes crash reporting with the application instance rather than the
                    // activity, so it works without an attached activity. Each call repeats the
                    // initialization.
                    CrashReport.initCrashReport(InitApplication.getInstance(), "YOUR_BUGLY_APP_ID", true)
                    result.success(null)
                }
                "notifyAppPreferencesChanged" -> {
                    // Without an activity the reload is skipped, yet the call still replies with
                    // success.
                    mActivity?.let { appPreferenceStore.reload(it) }
                    result.success(null)
                }
                else -> {
                    // Unknown method names get error code "0" through result.error instead of
                    // result.notImplemented.
                    result.error(ERROR_CODE_NOT_IMPLEMENTED, "not implemented", null)
                }
            }
        }
        // The channel is stored first and the status listener registered after it, so the first
        // status event already finds a channel to send on.
        mMethodChannel = channel
        RMAutoBookkeepingBridge.instance.registerStatusChangedListener(onAutoStatusChangedListener)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler stops the engine from routing calls here. Nulling the field turns
        // later status events into no-ops and makes database initialization requests throw.
        mMethodChannel?.setMethodCallHandler(null)
        mMethodChannel = null
        RMAutoBookkeepingBridge.instance.unregisterStatusChangedListener(onAutoStatusChangedListener)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.mActivity = binding.activity
    }

    /**
     * A configuration change is handled as a full detach. The reattach callback below sets the new
     * activity again.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        this.mActivity = null
    }

    /**
     * Reads mActivity once into a local, so the caller receives a non-null Activity without
     * repeated casts. If the field is null, it replies with error "1" instead.
     */
    private fun handleMethodCall(result: MethodChannel.Result, caller: (Activity) -> Unit) {
        val currentActivity = mActivity
        if (currentActivity == null) {
            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
        } else {
            caller(currentActivity)
        }
    }

    /**
     * Overlay permission is checked before accessibility. Example: with overlays denied, it opens
     * the overlay settings and replies with success without starting anything. On the next call,
     * with overlays granted but an accessibility status other than 0, it opens the accessibility
     * settings. Only when both checks pass is the bridge resumed, so a success reply does not by
     * itself mean the service is running.
     */
    private fun startAutoBookKeepingService(result: MethodChannel.Result) {
        if (mActivity == null) {
            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
        } else {
            if (!canDrawOverlays(mActivity as Activity)) {
                runCatching {
                    openDrawOverlaysSetting(mActivity as Activity)
                }.onSuccess {
                    result.success(null)
                }.onFailure { e ->
                    result.error(ERROR_CODE_OPEN_ERROR, e.message, e.toString())
                }
            } else {
                if (getAccessibilityStatus(mActivity as Activity) == 0) {
                    RMAutoBookkeepingBridge.instance.resume()
                    result.success(null)
                } else {
                    when {
                        mActivity == null -> {
                            result.error(ERROR_CODE_UNBIND_ACTIVITY, "Activity is not attached", "")
                        }
                        else -> {
                            runCatching {
                                openAccessibilitySettings(mActivity as Activity)
                            }.onSuccess {
                                result.success(null)
                            }.onFailure { e ->
                                result.error(ERROR_CODE_OPEN_ERROR, e.message, e.toString())
                            }
                        }
                    }
                }
            }
        }
    }
}
