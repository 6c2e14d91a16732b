/*
 * Answers calls arriving on a Flutter method channel for the auto-bookkeeping feature by
 * dispatching on the method name to local helpers, the EventBus, NotificationHelper or static
 * fields of AutoBookkeepingService. Many calls need the hosting Activity, which the plugin sets
 * and clears in the activity field. When the activity is null, those calls answer with an error
 * instead of running. Each branch answers its Result exactly once, either success, error or
 * notImplemented.
 */
package com.pelvovel.remember.bookkeeping.auto

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.pelvovel.remember.bookkeeping.event.KeepAliveEvent
import com.pelvovel.remember.bookkeeping.event.StopServiceEvent
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.NotificationHelper
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService
import com.pelvovel.remember.bookkeeping.utils.autoBookKeepingLogWriter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.greenrobot.eventbus.EventBus

class AutoBookkeepingMethodCallHandlerImpl(private val methodChannel: MethodChannel): MethodChannel.MethodCallHandler {
    /**
     * Assigned and cleared by the plugin's activity lifecycle callbacks; null whenever no activity
     * is bound.
     */
    var activity: Activity? = null

    /**
     * Shared error answer for every branch that needs a bound activity, so the Dart side sees one
     * code for that case.
     */
    private fun unbindActivityError(result: MethodChannel.Result){
        result.error("UNBIND_ACTIVITY", "Activity未绑定", "")
    }

    /**
     * The return inside each run block only leaves onMethodCall after the error has been sent. The
     * readAutoBookKeepingStatus branch gathers four checks into one map, so all four come from a
     * single call.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "samsungKeepAlive" -> {
                setSamsungKeepAlive(call)
                result.success(null)
            }
            "isIgnoreBattery" -> {
                this.activity?.let {
                    result.success(isIgnoreBattery(it))
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "openAccessibilitySettings" -> {
                this.activity?.let {
                    try {
                        openAccessibilitySettings(it, AutoBookkeepingService::class.java)
                        result.success(null)
                    } catch (e: Throwable) {
                        result.error("START_ERROR", e.message, "")
                    }
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "getAccessibilityStatus" -> {
                this.activity?.let {
                    result.success(getAccessibilityStatus(it, AutoBookkeepingService::class.java))
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "setResidentNotification" -> {
                setResidentNotification(call)
                result.success(null)
            }
            "canDrawOverlays" -> {
                this.activity?.let {
                    result.success(canDrawOverlays(it))
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "close" -> close(result)
            "isStartAutoService" -> {
                this.activity?.let {
                    result.success(FlutterAppDelegateProvider.getDelegate(it).isStartAutoService())
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "pause" -> pause(result)
            "start" -> start(result)
            "onBackHideBackground" -> {
                setOnBackPressed()
                result.success(null)
            }
            "isAllowImportAutoLog" -> result.success(true)
            "readAutoBookKeepingStatus" -> {
                this.activity?.let {
                    result.success(
                        mapOf(
                            "canDrawOverlays" to canDrawOverlays(it),
                            "accessibilityStatus" to getAccessibilityStatus(it, AutoBookkeepingService::class.java),
                            "isIgnoreBattery" to isIgnoreBattery(it),
                            "isStartAutoService" to FlutterAppDelegateProvider.getDelegate(it).isStartAutoService()
                        )
                    )
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "setExcludeFromRecents" -> {
                this.activity?.let {
                    // The argument must be a Boolean; any other value makes the cast throw before
                    // a result is sent.
                    setExcludeFromRecents(it, call.arguments as Boolean)
                    result.success(null)
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            "currentTheme" -> {
                setCurrentTheme(call)
                result.success(null)
            }
            "openIgnoreBatteryOptimizationSettings" -> {
                this.activity?.let {
                    try {
                        openIgnoreBatteryOptimizationSettings(it)
                        result.success(null)
                    } catch (e: Throwable) {
                        result.error("START_ERROR", e.message, "")
                    }
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }

            "openDrawOverlaysSetting" -> {
                this.activity?.let {
                    try {
                        openDrawOverlaysSetting(it)
                        result.success(null)
                    } catch (e: Throwable) {
                        result.error("START_ERROR", e.message, "")
                    }
                } ?: run {
                    unbindActivityError(result)
                    return
                }
            }
            else -> result.notImplemented()
        }
    }


    /**
     * Expects a list whose first element is a Number; a Dart double such as 2.7 is truncated to 2
     * by toInt.
     */
    private fun setCurrentTheme(call: MethodCall) {
        AutoBookkeepingService.currentTheme = ((call.arguments as ArrayList<*>)[0] as Number).toInt()
    }

    /**
     * Only posts the flag to the default EventBus; any effect comes from whatever subscribes to
     * KeepAliveEvent.
     */
    private fun setSamsungKeepAlive(call: MethodCall) {
        EventBus.getDefault().post(KeepAliveEvent(call.arguments as Boolean))
    }

    /**
     * Uses !!, so it needs a bound activity; with none it throws rather than answering with an
     * error.
     */
    private fun setOnBackPressed() {
        Log.e("setOnBackPressed", "setOnBackPressed")
        this.activity!!.moveTaskToBack(true)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the codes tell the caller
     * which prerequisite is missing. If neither overlays nor accessibility are enabled, only "1"
     * is returned.
     */
    private fun start(result: MethodChannel.Result) {
        if (activity == null) {
            result.error("-1", "activity未初始化", null)
            return
        }
        if (!canDrawOverlays(activity!!)) {
            result.error("1", "没有开启悬浮窗", null)
            return
        }
        if (!isAccessibility(activity!!)) {
            result.error("2", "没有开启无障碍", null)
            return
        }
        NotificationHelper.startAnalysis()
        autoBookKeepingLogWriter?.write("无障碍开启", "[${Thread.currentThread().name}] 无障碍开启", "ERROR")
        result.success(null)
    }

    /**
     * Needs a bound activity only as a guard; stopping is done by posting StopServiceEvent, not by
     * touching the service directly.
     */
    private fun close(result: MethodChannel.Result) {
        if (activity == null) {
            result.error("-1", "activity未初始化", null)
            return
        }
        autoBookKeepingLogWriter?.write("无障碍关闭", "[${Thread.currentThread().name}] 无障碍关闭", "ERROR")
        EventBus.getDefault().post(StopServiceEvent())
        result.success(null)
    }

    /**
     * Unlike start and close, it does not check the activity, so it succeeds even when none is
     * bound.
     */
    private fun pause(result: MethodChannel.Result) {

        NotificationHelper.stopAnalysis()
        result.success(null)
    }

    /**
     * The flag is stored first, from the list's first element, which must be a Boolean. The
     * service is started only if an activity is bound; otherwise only the static flag changes.
     */
    private fun setResidentNotification(call: MethodCall) {
        AutoBookkeepingService.isShowNotification = (call.arguments as ArrayList<*>)[0] as Boolean
        if (this.activity != null) {
            this.activity!!.startService(Intent(this.activity, AutoBookkeepingService::class.java))
        }
    }

}
