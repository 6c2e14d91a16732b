/*
 * Shows the floating icon through FloatLayoutHelper and finds it among the windows held by
 * Robolectric's window manager. It then drags the icon with synthetic touch events, checks that
 * its window moved by the drag, and checks that it is gone after hiding.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatLayoutHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java) as WindowManagerImpl).views

    private fun View.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, with meta state 0. The event goes straight to the
        // view's dispatchTouchEvent, not through the window.
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun floatIconShowsDragsAndHides() {
        // Clears FloatingManager's static instance field by reflection, so nothing that class kept
        // from an earlier test in the same process is reused.
        FloatingManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val helper = FloatLayoutHelper.getInstance(app)

        helper.showFloatIcon()
        // The icon window is the single overlay whose layout contains iv_float; single fails if
        // there is none or more than one.
        val icon = overlays().single { it.findViewById<View>(R.id.iv_float) != null }
        val params = icon.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)

        icon.touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        icon.touch(MotionEvent.ACTION_MOVE, 160f, 220f)
        icon.touch(MotionEvent.ACTION_UP, 160f, 220f)
        // The pointer moved by 160-100=60 and 220-100=120, and the window's x and y end up at
        // exactly that offset.
        assertEquals(listOf(60, 120), (icon.layoutParams as WindowManager.LayoutParams).let { listOf(it.x, it.y) })

        helper.hideFloatIcon()
        // Compared by identity, so the very view that was added must have been removed from the
        // manager.
        assertFalse(overlays().contains(icon))
    }
}
