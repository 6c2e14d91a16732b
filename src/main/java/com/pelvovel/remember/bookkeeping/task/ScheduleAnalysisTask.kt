/*
 * Runs a callback on one fixed node over and over in a GlobalScope coroutine, once per interval,
 * until stop cancels the job. pause and resume only flip a flag that the loop reads on each tick,
 * so a paused task keeps waking up but skips the callback.
 */
package com.pelvovel.remember.bookkeeping.task

import android.view.accessibility.AccessibilityNodeInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 定时分析任务类，用于在独立协程中定期执行分析逻辑。
 */
class ScheduleAnalysisTask {

    private var isPaused = false
    private var job: Job? = null

    /**
     * 启动定时分析任务。
     *
     * @param node 待分析的 AccessibilityNodeInfo
     * @param intervalMillis 分析间隔（毫秒）
     * @param task 每次执行的分析回调
     */
    fun start(
        node: AccessibilityNodeInfo?,
        intervalMillis: Long = 300L,
        task: (AccessibilityNodeInfo?) -> Unit
    ) {
        job = GlobalScope.launch {
            while (isActive) {
                if (!isPaused) {
                    task(node)
                }
                // The delay comes after the callback, so the first run happens at once and each
                // gap is the interval plus however long the callback took.
                delay(intervalMillis)
            }
        }
    }

    /**
     * 停止定时分析任务。
     */
    fun stop() {
        job?.cancel()
        // Clearing job is what makes isAlive return false after stop.
        job = null
    }

    /**
     * 暂停定时分析任务。
     */
    fun pause() {
        isPaused = true
    }

    /**
     * 检查任务是否存活。
     */
    fun isAlive(): Boolean = job != null

    /**
     * 恢复定时分析任务。
     */
    fun resume() {
        isPaused = false
    }
}
