/*
 * Extension helpers for RecyclerView. One sets a vertical LinearLayoutManagerPro and configures
 * item animations. The other slides the given views down by scrollHeight while the list scrolls
 * down, and back when it scrolls up. Each call adds its own scroll listener, with state captured
 * in two local flags.
 */
package com.torvinor.ui.ktx

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.torvinor.ui.core.recyclerview.layoutmanager.LinearLayoutManagerPro
import kotlin.math.abs

fun RecyclerView.init(): RecyclerView {
    // Add and remove animations run for 300 ms, and change animations are disabled.
    this.itemAnimator = DefaultItemAnimator().apply {
        addDuration = 300
        removeDuration = 300
    }
    (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    //设置刷新动画时长为0
    (this.itemAnimator as SimpleItemAnimator).changeDuration = 0
    this.layoutManager = LinearLayoutManagerPro(this.context, LinearLayout.VERTICAL, false)
    this.clipToPadding = false
    return this
}

fun RecyclerView.addScrollToBottomAnimation(
    views: Array<View>,
    scrollHeight: Float = 0F,
    animationTime: Long = 200
) {
    // isAnimationRun blocks a new slide until the posted reset runs; isViewGone tracks whether the
    // views sit at scrollHeight, so each direction fires once per switch.
    var isAnimationRun = false
    var isViewGone = false

    fun scroll2Bottom() {
        if (!isAnimationRun && !isViewGone) {
            isAnimationRun = true
            views.forEach {
                ObjectAnimator.ofFloat(
                    it, "translationY", 0F, scrollHeight
                ).setDuration(animationTime).apply {
                    interpolator = AccelerateInterpolator()
                }.start()
            }
            // The flags flip after animationTime, the same duration as the animators, which is 200
            // ms by default.
            Handler().postDelayed({
                isAnimationRun = false
                isViewGone = true
            }, animationTime)
        }
    }

    fun scroll2Top() {
        if (!isAnimationRun && isViewGone) {
            isAnimationRun = true
            views.forEach {
                ObjectAnimator.ofFloat(
                    it, "translationY", scrollHeight, 0F
                ).setDuration(animationTime).apply {
                    interpolator = AccelerateInterpolator()
                }.start()
            }
            Handler().postDelayed({
                isAnimationRun = false
                isViewGone = false
            }, animationTime)
        }
    }

    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Steps of 20 px or less are ignored, so small jitters don't toggle the views.
            if (abs(dy) <= 20)
                return
            if (dy > 0) {
                scroll2Bottom()
            } else {
                scroll2Top()
            }
        }
    })
}
