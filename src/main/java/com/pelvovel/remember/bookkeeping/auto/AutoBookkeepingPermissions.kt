package com.pelvovel.remember.bookkeeping.auto

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService
import com.pelvovel.remember.bookkeeping.utils.infoLog

// Permission checks and settings screens of the accessibility services, shared by MainPlugin and
// the older AutoBookkeepingMethodCallHandlerImpl.

/**
 * 展示悬浮窗权限
 */
fun canDrawOverlays(activity: Activity): Boolean {
    return Settings.canDrawOverlays(activity)
}

/**
 * 跳转权限设置
 */
fun openDrawOverlaysSetting(activity: Activity) {
    // The "package:" URI opens the overlay page for this app rather than the full list.
    activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
    )
}

/**
 * 检查无障碍权限
 * 通过系统设置判定，如果精确判定该服务是否开启
 */
fun getAccessibilityStatus(activity: Activity, service: Class<*> = SelectToSpeakService::class.java): Int {
    // step1: 判断"无障碍权限"开关是否打开
    val application = activity.applicationContext
    // getInt throws SettingNotFoundException when the key is absent. The default of 0 turns
    // that case into status 1.
    val accessEnable = runCatching {
        Settings.Secure.getInt(application.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
    }.getOrDefault(0)
    if (accessEnable != 1) {
        return 1
    }
    // step2: 判断该权限是否是该app的权限，判断包名和 Service 名称
    return if (!isAutoBookKeepingAccessibilityEnabled(activity, service)) 2 else 0
}

fun isAutoBookKeepingAccessibilityEnabled(
    activity: Activity,
    service: Class<*> = SelectToSpeakService::class.java
): Boolean {
    // The target is this app's package paired with the service's class name (SelectToSpeakService
    // unless told). Both checks below compare against it.
    val targetComponent = ComponentName(activity.packageName, service.name)
    val manager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
    val accessibilityServices = manager?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
    (accessibilityServices ?: emptyList()).forEach {
        val id = ComponentName(it.resolveInfo.serviceInfo.packageName, it.resolveInfo.serviceInfo.name)
        if (id == targetComponent) {
            return true
        }
    }
    // The setting holds flattened component names joined by ':'. For example,
    // "a.b/a.b.S:c.d/c.d.T" yields two entries. A malformed entry unflattens to null and never
    // equals the target.
    val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')
    val settingValue = Settings.Secure.getString(activity.applicationContext.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
    infoLog("ACCESSIBILITY", "service accessibility services :" + settingValue)
    if (settingValue != null) {
        mStringColonSplitter.setString(settingValue)
        while (mStringColonSplitter.hasNext()) {
            val componentNameString = mStringColonSplitter.next()
            val enabledService = ComponentName.unflattenFromString(componentNameString)
            if (enabledService == targetComponent) {
                return true
            }
        }
    }
    return false
}

/**
 * This returns true when the app is exempt from battery optimization.
 */
fun isIgnoreBattery(activity: Activity): Boolean {
    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.isIgnoringBatteryOptimizations(activity.packageName)
}

fun openAccessibilitySettings(activity: Activity, service: Class<*> = SelectToSpeakService::class.java): Boolean {
    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
    val bundle = Bundle()
    // The flattened "package/class" path goes both as a direct extra and inside a bundle under
    // the same key, so a Settings screen that reads either place can locate the entry.
    val component = ComponentName("com.pelvovel.remember.bookkeeping", service.name)
    val path = component.flattenToString()
    bundle.putString(":settings:fragment_args_key", path)
    intent.putExtra(":settings:fragment_args_key", path)
    intent.putExtra(":settings:show_fragment_args", bundle)
    activity.startActivity(intent)
    // This always returns true. A missing settings screen surfaces as an exception from
    // startActivity, which the callers' runCatching turns into ERROR_CODE_OPEN_ERROR.
    return true
}

fun openIgnoreBatteryOptimizationSettings(activity: Activity) {
    val powerManager by lazy { activity.getSystemService(Context.POWER_SERVICE) as PowerManager }
    // If the app is already exempt, this opens the general optimization list instead of the
    // per-app request dialog.
    if (powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
        // 已授权忽略电池优化
        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        // The resolveActivity check keeps startActivity from throwing when no screen handles
        // the intent. In that case nothing opens and the method returns normally.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivity(intent)
        }
        return
    }
    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    // The request intent needs the "package:" URI to name which app is asking.
    intent.data = Uri.parse("package:${activity.packageName}")
    activity.startActivity(intent)
}

/**
 * Whether the older service AutoBookkeepingService is among the enabled accessibility services.
 */
fun isAccessibility(activity: Activity): Boolean {
    return isAutoBookKeepingAccessibilityEnabled(activity, AutoBookkeepingService::class.java)
}

/**
 * Hides (true) or shows (false) the app's tasks in the recent-apps list.
 */
fun setExcludeFromRecents(activity: Activity, exclude: Boolean) {
    val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    activityManager.appTasks.forEach { it.setExcludeFromRecents(exclude) }
}
