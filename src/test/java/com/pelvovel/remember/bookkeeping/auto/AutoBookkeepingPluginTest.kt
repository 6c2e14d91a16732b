/*
 * Exercises the older AutoBookkeepingPlugin channel through MainActivity's engine, sending calls
 * as Dart would and setting permissions through Robolectric's settings shadows. setUp initialises
 * StartupGuard again with this test's Application, clears the stores and the static notification
 * manager, denies overlays, and then sets up the activity. tearDown takes the activity through
 * pause, stop and destroy. call() idles the main looper once and returns the reply as text, or
 * null if no callback ran by then, and keeps the last success value in result for checks on whole
 * maps.
 */
package com.pelvovel.remember.bookkeeping.auto

import com.pelvovel.remember.bookkeeping.TestUsers
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.MainActivity
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.NotificationHelper
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService
import com.pelvovel.remember.bookkeeping.startup.StartupGuard
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings

/** The older plug-in's channel, called as the app's Dart side calls it, through MainActivity's engine. */
@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingPluginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // The guard's static application is cleared first, so initialize runs again with this
        // test's Application.
        StartupGuard::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, null)
        StartupGuard.initialize(app)
        TestUsers.resetStores()
        ShadowSettings.setCanDrawOverlays(false)
        // Cleared so that a new manager is made in this test.
        NotificationHelper.notificationManager = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        activity.pause().stop().destroy()
    }

    /** What the last successful call answered. */
    private var result: Any? = null

    /**
     * Unlike a polling call, this idles once and returns null if no reply has come by then; errors
     * keep only their code.
     */
    private fun call(method: String, arguments: Any? = null): String? {
        var reply: String? = null
        activity.get().flutterEngine!!.dartSide.invokeMethod(AutoBookkeepingPlugin.CHANNEL, method, arguments, object : MethodChannel.Result {
            // The raw value is kept as well, so maps can be compared as values rather than as
            // text.
            override fun success(result: Any?) { reply = "success($result)"; this@AutoBookkeepingPluginTest.result = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error($errorCode)" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** Turns accessibility on with the given services of this app enabled. */
    private fun enableAccessibility(vararg services: Class<*>) {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        // Services are joined with ':'; with no arguments the list is empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            services.joinToString(":") { "${app.packageName}/${it.name}" })
    }

    /**
     * Takes the next start queued on the Application shadow, returning only its action.
     */
    private fun nextStartedActivity(): String? = shadowOf(app).nextStartedActivity?.action

    @Test
    fun statusCallsAnswerFromTheSystemSettings() {
        // The defaults: overlays off, accessibility off (1), battery optimisation not ignored, and
        // import of the auto log allowed.
        assertEquals("success(false)", call("canDrawOverlays"))
        assertEquals("success(1)", call("getAccessibilityStatus"))
        assertEquals("success(false)", call("isIgnoreBattery"))
        assertEquals("success(true)", call("isAllowImportAutoLog"))

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        enableAccessibility(SelectToSpeakService::class.java)
        // Enabled, but only for SelectToSpeakService and not for AutoBookkeepingService, which
        // gives status 2.
        assertEquals("success(2)", call("getAccessibilityStatus"))
        // With the older service listed, the combined read reports accessibilityStatus 0.
        enableAccessibility(AutoBookkeepingService::class.java)
        // Only result is checked, since maps compare by content whatever their print order.
        call("readAutoBookKeepingStatus")
        assertEquals(
            mapOf("canDrawOverlays" to true, "accessibilityStatus" to 0, "isIgnoreBattery" to true, "isStartAutoService" to false),
            result
        )
    }

    @Test
    fun settingsCallsOpenTheirScreens() {
        assertEquals("success(null)", call("openAccessibilitySettings"))
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.action)
        // The extra names AutoBookkeepingService, the service this channel's status checks look
        // for.
        assertEquals("${app.packageName}/${AutoBookkeepingService::class.java.name}", settings.getStringExtra(":settings:fragment_args_key"))
        assertEquals("success(null)", call("openDrawOverlaysSetting"))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStartedActivity())
        assertEquals("success(null)", call("openIgnoreBatteryOptimizationSettings"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStartedActivity())
        assertEquals("success(null)", call("setExcludeFromRecents", true))
        assertEquals("success(null)", call("onBackHideBackground"))
        // onBackHideBackground moves the task to the back.
        assertTrue(shadowOf(activity.get()).isTaskMovedToBack)
    }

    @Test
    fun serviceCallsStartPauseAndCloseTheOlderService() {
        // Arguments arrive as a list; true starts AutoBookkeepingService.
        assertEquals("success(null)", call("setResidentNotification", arrayListOf(true)))
        assertEquals(AutoBookkeepingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals("success(null)", call("currentTheme", arrayListOf(2)))
        // The theme value ends up in a static field on the service.
        assertEquals(2, AutoBookkeepingService.currentTheme)
        assertEquals("success(null)", call("samsungKeepAlive", true))

        // start needs the overlay permission, then the older service's accessibility.
        assertEquals("error(1)", call("start"))
        ShadowSettings.setCanDrawOverlays(true)
        // Overlays are granted now, but the older service is not enabled yet.
        assertEquals("error(2)", call("start"))
        enableAccessibility(AutoBookkeepingService::class.java)
        assertEquals("success(0)", call("getAccessibilityStatus"))
        // Creating the service instance is what makes isStartAutoService answer true.
        val service = Robolectric.buildService(AutoBookkeepingService::class.java).create()
        assertEquals("success(true)", call("isStartAutoService"))
        assertEquals("success(null)", call("pause"))
        // pause and start switch NotificationHelper.isStartService off and back on.
        assertFalse(NotificationHelper.isStartService)
        assertEquals("success(null)", call("start"))
        assertTrue(NotificationHelper.isStartService)
        assertEquals("success(null)", call("close"))
        // Destroyed here, because tearDown only handles the activity.
        service.destroy()
    }

    @Test
    fun withoutAnActivityCallsAnswerUnbound() {
        activity.get().flutterEngine!!.detachFromActivity()

        // With no activity, status reads answer UNBIND_ACTIVITY, start and close answer -1, and an
        // unknown method is notImplemented rather than an error.
        assertEquals("error(UNBIND_ACTIVITY)", call("canDrawOverlays"))
        assertEquals("error(UNBIND_ACTIVITY)", call("readAutoBookKeepingStatus"))
        assertEquals("error(-1)", call("start"))
        assertEquals("error(-1)", call("close"))
        assertEquals("notImplemented", call("noSuchMethod"))
    }
}
