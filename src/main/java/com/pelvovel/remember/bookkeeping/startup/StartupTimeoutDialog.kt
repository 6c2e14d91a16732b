package com.pelvovel.remember.bookkeeping.startup

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.pelvovel.remember.bookkeeping.R

/**
 * 启动超时弹窗。
 *
 * 固定文案。返回是否成功展示，为 false 调用方负责回退。
 */
object StartupTimeoutDialog {

    /**
     * 在前台 activity 上弹出启动超时框。
     *
     * @param activity   用作弹窗宿主的前台 Activity
     * @param onContinue 用户点继续按钮或取消弹窗后调用
     * @param onShare    用户点分享按钮后调用
     * @return true 表示 Dialog 已展示，false 表示调用方应回退自行处理
     */
    fun show(
        activity: FragmentActivity,
        onContinue: () -> Unit,
        onShare: () -> Unit,
    ): Boolean {
        // Showing a dialog on a finishing or destroyed activity fails, so return false and let the
        // caller fall back.
        if (activity.isFinishing || activity.isDestroyed) return false
        // Any failure while building or showing counts as not shown, so the caller's fallback
        // still runs.
        return try {
            // Back press or an outside tap cancels the dialog, and that is handled the same as the
            // continue button.
            AlertDialog.Builder(activity)
                .setTitle(R.string.startup_timeout_title)
                .setMessage(R.string.startup_timeout_message)
                .setNegativeButton(R.string.startup_timeout_continue) { _, _ -> onContinue() }
                .setPositiveButton(R.string.startup_timeout_share) { _, _ -> onShare() }
                .setOnCancelListener { onContinue() }
                .show()
            true
        } catch (t: Throwable) {
            false
        }
    }
}
