package com.pelvovel.remember.bookkeeping.auto

import android.accessibilityservice.AccessibilityService
import android.os.Build
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.auto.analyzer.AnalyzerManager
import com.pelvovel.remember.bookkeeping.auto.analyzer.PlatformAnalyzer
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.DEVICE_TYPE
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.asInfo
import com.pelvovel.remember.bookkeeping.auto.data.getAllData
import com.pelvovel.remember.bookkeeping.auto.data.prettyContentChangeTypes
import com.pelvovel.remember.bookkeeping.task.ScheduleAnalysisTask
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 识别日志：服务创建时由 createLogger() 提供，服务销毁后为 null
 */
var autoLogger: AutoLogger? = null
    private set

/**
 * 把窗口的节点树转换成解析器读取的数据：全部文本、布局结构、页面名和包名
 */
internal fun buildAnalysisResultData(
    root: AccessibilityNodeInfo,
    rootInActiveWindow: AccessibilityNodeInfo?,
    packageName: String,
    pageName: String
): AnalysisResultData {
    val contentList = ArrayList<String>()
    root.getAllData(contentList, root)
    return AnalysisResultData(
        layoutInfo = root.asInfo(true, rootInActiveWindow).structInfo(),
        contentList = contentList,
        currentPageName = pageName,
        packageName = packageName
    )
}

/**
 * 自动记账无障碍服务：读取支付平台的页面，交给对应平台的解析器，解析结果回调 onAnalyzeResult
 */
abstract class AutoBookkeepingAccessibilityService : AccessibilityService() {

    // 触发解析的方式
    enum class AutoAnalyzeTriggerMode {
        // 每个无障碍事件都解析一次当前窗口
        ACCESSIBILITY_EVENT,
        // 按固定间隔解析当前窗口
        INTERVAL
    }

    companion object {
        private const val TAG = "AutoBookkeepingAccessibilityService"

        // 记账窗口是否正在显示
        @Volatile
        var isShowing: Boolean = false

        // 最近一次记账的解析结果，相同的结果不再回调，离开该页面时清理
        @Volatile
        var lastAnalyzerResult: TransactionAnalyzerResult? = null

        // 是否在IO线程解析
        @Volatile
        var analysisIO: Boolean = false
    }

    private val analyzerManager = AnalyzerManager()
    private val scheduleAnalysisTask = ScheduleAnalysisTask()
    private val mainScope = MainScope()
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 正在IO线程解析的平台，同一平台同时只解析一次
    private val runningTasks = Collections.synchronizedSet(HashSet<AnalyzeTaskInfo>())

    private var triggerMode = AutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT
    private var intervalMs = 800L
    private var isPaused = false

    // 最近一次窗口变化的页面（Activity 类名）及其包名
    private var currentPackageName = ""
    private var currentPageName = ""
    private var lastEventTime = 0L

    // 这些设备上 rootInActiveWindow 取不到支付页面，改读事件来源节点
    private var isReadEventSource = false

    abstract fun onAnalyzeResult(analyzerResult: TransactionAnalyzerResult)

    abstract fun createLogger(): AutoLogger

    override fun onCreate() {
        super.onCreate()
        autoLogger = createLogger()
        isReadEventSource = DEVICE_TYPE.deviceList.contains(getDeviceModel())
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        event ?: return
        val eventInfo = event.asInfo(if (lastEventTime == 0L) 0L else event.eventTime - lastEventTime)
        lastEventTime = event.eventTime
        autoLogger?.run {
            if (isOpenLog) info("[$TAG]事件：$eventInfo ${eventInfo.contentChangeTypes.prettyContentChangeTypes()}")
        }
        val packageName = eventInfo.packageName ?: return
        val analyzer = analyzerManager.getAnalyzer(packageName)
        if (eventInfo.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && analyzer != null) {
            // 系统控件（弹窗、浮层）不算页面
            val className = eventInfo.className
            if (className != null && !className.startsWith("android.")
                && (packageName != currentPackageName || className != currentPageName)
            ) {
                currentPackageName = packageName
                currentPageName = className
                // 离开页面后，同一账单可以再次记账
                mainScope.launch { clearLastAnalyzerResult() }
            }
        }
        if (isPaused || analyzer == null || triggerMode != AutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT) return
        val root = if (isReadEventSource) event.source ?: rootInActiveWindow else rootInActiveWindow
        analyzeWindow(analyzer, packageName, root)
    }

    // 间隔模式：解析当前活动窗口
    private fun analyzeActiveWindow() {
        if (isPaused) return
        val root = rootInActiveWindow ?: return
        val packageName = root.packageName?.toString() ?: return
        val analyzer = analyzerManager.getAnalyzer(packageName) ?: return
        analyzeWindow(analyzer, packageName, root)
    }

    private fun analyzeWindow(
        analyzer: PlatformAnalyzer,
        packageName: String,
        root: AccessibilityNodeInfo?
    ) {
        root ?: return
        val data = buildAnalysisResultData(
            root,
            rootInActiveWindow,
            packageName,
            if (packageName == currentPackageName) currentPageName else ""
        )
        autoLogger?.run { if (isOpenLog) info("[$TAG]页面：${data.currentPageName} 内容：${data.contentList}") }
        if (analysisIO) {
            val task = AnalyzeTaskInfo(analyzer)
            if (!runningTasks.add(task)) return
            ioScope.launch {
                try {
                    analyzer.analyze(data, ::dispatchResult)
                } catch (e: Exception) {
                    autoLogger?.error("[$TAG]解析失败", e)
                } finally {
                    runningTasks.remove(task)
                }
            }
        } else {
            try {
                analyzer.analyze(data, ::dispatchResult)
            } catch (e: Exception) {
                autoLogger?.error("[$TAG]解析失败", e)
            }
        }
    }

    // 结果在主线程回调；与上次记账相同的结果不再回调
    private fun dispatchResult(result: TransactionAnalyzerResult) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainScope.launch { dispatchResult(result) }
            return
        }
        if (result == lastAnalyzerResult) {
            autoLogger?.run { if (isOpenLog) info("[$TAG]与上次记账相同：$result") }
            return
        }
        autoLogger?.run { if (isOpenLog) info("[$TAG]解析结果：$result") }
        onAnalyzeResult(result)
    }

    fun updateExcludingAutoPlatforms(excludeList: List<String>) {
        analyzerManager.updateExcludingAutoPlatforms(excludeList)
    }

    fun updateAutoAnalyzeTriggerConfig(mode: AutoAnalyzeTriggerMode, intervalMs: Int) {
        triggerMode = mode
        this.intervalMs = intervalMs.toLong()
        scheduleAnalysisTask.stop()
        if (mode == AutoAnalyzeTriggerMode.INTERVAL) {
            // 定时任务在后台协程里运行，节点在主线程读取
            scheduleAnalysisTask.start(null, this.intervalMs) {
                mainScope.launch { analyzeActiveWindow() }
            }
            if (isPaused) scheduleAnalysisTask.pause()
        }
    }

    fun pause() {
        isPaused = true
        scheduleAnalysisTask.pause()
    }

    fun resume() {
        isPaused = false
        scheduleAnalysisTask.resume()
    }

    fun stop() {
        scheduleAnalysisTask.stop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disableSelf()
        }
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        scheduleAnalysisTask.stop()
        mainScope.cancel()
        ioScope.cancel()
        autoLogger = null
        super.onDestroy()
    }
}

/**
 *获取设备型号(厂商+型号，日志输出完整设备信息)
 */
fun getDeviceModel(): String {
    val brandName = Build.MANUFACTURER
    val modelName = Build.MODEL
    // This full string only goes to the log. Callers get just manufacturer and model,
    // space-separated.
    val deviceName = brandName + "-" + Build.DEVICE + "-" + Build.BRAND + "-" + Build.BOARD + "-" + modelName
    // Read once into a local so the null check and the log call use the same logger.
    val logger = autoLogger
    if (logger != null && logger.isOpenLog) {
        logger.info("设备信息：${deviceName}")
    }
    //厂商 型号
    return "$brandName $modelName"
}
