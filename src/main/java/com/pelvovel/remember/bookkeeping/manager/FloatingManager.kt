/*
 * Every floating view goes through one WindowManager and one list. addView records a view only
 * once the window manager accepts it, and updateView and removeView act only on views in the list.
 * Window manager exceptions are printed and returned as false rather than thrown.
 */
package com.pelvovel.remember.bookkeeping.manager

import android.content.Context
import android.view.View
import android.view.WindowManager

/**
 * Adds, moves and removes the floating views of the app through one WindowManager, and keeps them
 * in the order they were added so that the topmost one can be closed (the back key).
 */
class FloatingManager private constructor(context: Context) {

    /**
     * Using the application context keeps the singleton from holding on to the first caller's
     * service or activity.
     */
    private val windowManager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private val views = ArrayList<View>()

    companion object {
        @Volatile
        private var instance: FloatingManager? = null

        fun getInstance(context: Context): FloatingManager? {
            // Double-checked locking: the volatile field is read without the lock, and the lock
            // ensures that only one instance is built.
            return instance ?: synchronized(this) {
                instance ?: FloatingManager(context).also { instance = it }
            }
        }
    }

    /**
     * Adds the view on top of the others; a view already shown is left as it is.
     */
    fun addView(view: View?, params: WindowManager.LayoutParams): Boolean {
        // The list check stops a second addView of a view already shown, which the window manager
        // would reject.
        if (view == null || views.contains(view)) return false
        return try {
            windowManager.addView(view, params)
            views.add(view)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun updateView(view: View, params: WindowManager.LayoutParams): Boolean {
        if (!views.contains(view)) return false
        return try {
            windowManager.updateViewLayout(view, params)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Removes the view if it is shown; any other view (or null) is ignored.
     */
    fun removeView(view: View?): Boolean {
        if (view == null || !views.remove(view)) return false
        return try {
            windowManager.removeView(view)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Removes the view added last, if any.
     */
    fun removeTopView() {
        // lastOrNull makes this a no-op when nothing is shown.
        views.lastOrNull()?.let { removeView(it) }
    }
}
