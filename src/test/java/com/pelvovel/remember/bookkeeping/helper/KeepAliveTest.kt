/*
 * Checks both routes that switch the keep-alive window on and off. The first is the stored
 * setting, which the running accessibility service picks up. The second is the Flutter method
 * channel handled by AutoBookkeepingPlugin, which reaches AutoBookkeepingService. Windows are read
 * from Robolectric's window manager and narrowed to 1x1 untouchable ones. The helper's isShowing
 * and the service's static flag must follow the window.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.TestUsers
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingPlugin
import com.pelvovel.remember.bookkeeping.repository.getAndroidBridgeFile
import com.pelvovel.remember.bookkeeping.repository.setting.appPreferenceStore
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestUsers.resetStores()
        // Set before each test so that the overlay permission check reports true.
        ShadowSettings.setCanDrawOverlays(true)
    }

    /** The keep-alive windows on screen: 1x1 and untouchable. */
    private fun keepAliveWindows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java) as WindowManagerImpl).views
            .filter { (it.layoutParams as WindowManager.LayoutParams).run { width == 1 && height == 1 && flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0 } }

    private fun keepAlive(on: Boolean) {
        // The setting reaches the app as the JSON bridge file, and reload makes appPreferenceStore
        // read that file again. The test then only polls the window list, so the service must
        // react to the reload without being called.
        app.getAndroidBridgeFile().writeText("""{"samsung":$on}""")
        appPreferenceStore.reload(app)
    }

    @Test
    fun keepAliveSettingAddsAndRemovesTheWindowOfTheService() {
        TestUsers.newUser(app)
        // The accessibility service is created first, so it is already running when the setting
        // flips.
        val service = Robolectric.buildService(SelectToSpeakService::class.java).create()

        keepAlive(true)
        // The window appears asynchronously, so the test polls until exactly one keep-alive window
        // is present.
        TestUsers.waitFor { keepAliveWindows().singleOrNull() }
        assertTrue(KeepAliveFloatWindowHelper.isShowing())

        keepAlive(false)
        // takeIf turns false into null, so the lambda yields a value only once no keep-alive
        // window remains.
        TestUsers.waitFor { keepAliveWindows().isEmpty().takeIf { it } }
        assertFalse(KeepAliveFloatWindowHelper.isShowing())
        service.destroy()
    }

    @Test
    fun olderPluginsSamsungKeepAliveReachesTheOlderService() {
        TestUsers.newUser(app)
        val service = Robolectric.buildService(AutoBookkeepingService::class.java).create()
        // The plugin is attached to a real engine, and the call is sent from the engine's dart
        // side, as the Flutter app would send it.
        val engine = FlutterEngine(app).also { it.plugins.add(AutoBookkeepingPlugin()) }
        fun samsungKeepAlive(on: Boolean) {
            // Starts as a non-null marker, so the later null check proves that success(null) came
            // back. The error and notImplemented callbacks both leave a non-null value.
            var reply: Any? = "none"
            engine.dartSide.invokeMethod(AutoBookkeepingPlugin.CHANNEL, "samsungKeepAlive", on, object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = errorCode }
                override fun notImplemented() { reply = "notImplemented" }
            })
            // Idling the main looper delivers the channel call and its reply before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, reply)
        }

        samsungKeepAlive(true)
        // The count is checked right after the call without polling, so on this route the window
        // must be added and removed by the time the looper is idle.
        assertEquals(1, keepAliveWindows().size)
        assertTrue(AutoBookkeepingService.samsungKeepAlive)

        samsungKeepAlive(false)
        assertEquals(0, keepAliveWindows().size)
        assertFalse(AutoBookkeepingService.samsungKeepAlive)
        service.destroy()
    }
}
