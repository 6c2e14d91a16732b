/*
 * Builds fake accessibility windows from plain texts, drives Robolectric's main looper while
 * asynchronous analyzers finish, and parses expected times for the analyzer tests.
 */
package com.pelvovel.remember.bookkeeping.auto

import android.os.Looper
import android.view.accessibility.AccessibilityNodeInfo
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

/** A window as the payment app shows it: a frame holding a list of text views. */
fun screen(packageName: String, vararg texts: String): AccessibilityNodeInfo {
    fun node(className: String) = AccessibilityNodeInfo.obtain().also {
        it.className = className
        it.packageName = packageName
    }
    val root = node("android.widget.FrameLayout")
    val list = node("android.widget.LinearLayout")
    // Texts become TextView children in argument order, so the order of a test's texts is the
    // order the analyzer reads.
    texts.forEach { text -> shadowOf(list).addChild(node("android.widget.TextView").also { it.text = text }) }
    shadowOf(root).addChild(list)
    return root
}

/** Some analyzers parse on Dispatchers.IO and answer on Main: runs the main looper until [done] or the time is up. */
fun idleMainUntil(millis: Long = 10_000, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idle()
        // Returns as soon as done holds. On timeout it returns silently and throws nothing. With
        // the default done it idles for the whole span.
        if (done()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
}

/**
 * The result is epoch milliseconds in the JVM's default time zone.
 */
fun stamp(text: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Long = SimpleDateFormat(pattern).parse(text)!!.time
