/*
 * An accessibility service that watches window and content events, gathers the text of the
 * on-screen node tree, and hands it to per-app parsing chains that turn it into a transaction.
 * onAccessibilityEvent tracks the current package and activity class in companion state, clears
 * the remembered transaction when isCanDestroyLastData accepts the class, and calls startAnalysis
 * only on classes that isInAnalysisActivity accepts. startAnalysis logs the collected strings on
 * the IO dispatcher and routes them through analysisData. Each parsed transaction goes to the
 * Flutter delegate's prepareTransaction, and then a bookkeeping menu dialog is shown unless the
 * transaction repeats the previous one or a menu is already open. EventBus events can stop the
 * service or toggle a keep-alive floating window.
 */
package com.pelvovel.remember.bookkeeping.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import com.pelvovel.remember.bookkeeping.analysis.analysis.WeChatAnalysisOperation
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.analysis.chain.alipay.AliBillDetailAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.alipay.AliPaySuccessAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.meituan.MeiTuanSuccessAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.shuzi.ShuZiBillDetailAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.wechat.WxBillDetailV2AnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.wechat.WxGroupPayAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.wechat.WxPaySuccessAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.wechat.WxRedPacketAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.wechat.WxRemittanceAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.yunshanfu.YunShanFuBillDetailAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.analysis.chain.yunshanfu.YunShanFuPaySuccessAnalysisChainHandler
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.constants.CLOSE_DELAY
import com.pelvovel.remember.bookkeeping.constants.WECHAT_RED_PACKET_RECEIVE
import com.pelvovel.remember.bookkeeping.constants.WECHAT_RED_PACKET
import com.pelvovel.remember.bookkeeping.constants.isCanDestroyLastData
import com.pelvovel.remember.bookkeeping.constants.isInAnalysisActivity
import com.pelvovel.remember.bookkeeping.event.KeepAliveEvent
import com.pelvovel.remember.bookkeeping.event.StopServiceEvent
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.BookkeepingMenuHelper
import com.pelvovel.remember.bookkeeping.helper.KeepAliveFloatWindowHelper
import com.pelvovel.remember.bookkeeping.helper.NotificationHelper
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.autoBookKeepingLogWriter

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AutoBookkeepingService : AccessibilityService() {
    companion object {

        /**
         * Read in onCreate and onStartCommand to choose between running in the foreground with a
         * notification and closing that notification.
         */
        var isShowNotification: Boolean = true

        /**
         * Transaction most recently shown in the menu, used to suppress a repeat dialog. It is
         * written only when a dialog actually opens, and set to null when isCanDestroyLastData
         * accepts the current class.
         */
        var lastTransactionDTO: TransactionDTO? = null

        /**
         * Filled from the Flutter delegate in onStartCommand when suspendResultCallback succeeds.
         */
        var currentTheme: Int = 0

        /**
         * Written together with lastTransactionDTO each time a menu dialog opens.
         */
        var lastAnalysisType = AnalysisType.UNKNOWN

        /**
         * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
         * alive.
         */
        var autoToolsAccessibility: AutoBookkeepingService? = null

        /**
         * Prevents a second menu dialog from stacking on the first. It is true from the moment a
         * dialog opens until CLOSE_DELAY after its close callback runs or after Back is pressed.
         */
        var isShowingMenu: Boolean = false

        /**
         * Updated only by TYPE_WINDOW_STATE_CHANGED events, so every other event type is judged by
         * the last activity class seen.
         */
        var mClassName = ""

        /**
         * Updated on every event that has a package and class name, whatever its type.
         */
        var mPackageName = ""

        // 是否开启了保活
        var samsungKeepAlive: Boolean = false
    }

    override fun onInterrupt() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeEvent(event: StopServiceEvent) {
        // disableSelf exists only from API 24, so on older versions a StopServiceEvent has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disableSelf()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun keepAliveEvent(event: KeepAliveEvent) {
        // Stored in the companion so the keep-alive choice outlives this call; true shows the
        // floating window and false hides it.
        samsungKeepAlive = event.keepAlive
        if (samsungKeepAlive) {
            KeepAliveFloatWindowHelper.show(this)
        } else {
            KeepAliveFloatWindowHelper.hide()
        }
    }

    override fun onCreate() {
        super.onCreate()
        autoToolsAccessibility = this
        if (isShowNotification) {
            NotificationHelper.startForegroundWithNotification(this)
        }
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Tells the Flutter side that the automatic service is now running.
        FlutterAppDelegateProvider.getDelegate(this).setIsStartAutoService(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, so a change to isShowNotification takes effect without
        // recreating the service.
        if (isShowNotification) {
            NotificationHelper.startForegroundWithNotification(this)
        } else {
            NotificationHelper.closeNotification()
        }
        suspendResultCallback(this, {
            FlutterAppDelegateProvider.getDelegate(this).getCurrentTheme()
        }, success = {
            currentTheme = it
        })
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // The safe call routes a null event into this branch as well. Past this return, event, its
        // package and its class are all non-null.
        if (event?.packageName == null || event.className == null) {
            autoBookKeepingLogWriter?.write(
                "数据为空",
                "[${Thread.currentThread().name}] event",
                "ERROR"
            )
            return
        }

        // The package is recorded before the isStartService check, so it stays current even while
        // analysis is switched off.
        mPackageName = event.packageName.toString()


        // 检查无障碍是否开启
        if (!NotificationHelper.isStartService) {
            return
        }

        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Only class names that start with "com." are kept. For example, a window event for
            // "android.widget.FrameLayout" leaves mClassName pointing at the previous activity.
            if (event.className.toString().startsWith("com.")) {
                mClassName = event.className.toString()
            }

            // The last transaction is cleared before any analysis, so a page that both clears the
            // data and is analysed compares its new result against nothing.
            if (isCanDestroyLastData(mClassName)) {
                lastTransactionDTO = null
            }
            if (isInAnalysisActivity(mClassName)) {
                startAnalysis(event, mClassName, mPackageName)
            }
        } else {
            if (isInAnalysisActivity(mClassName)) {
                // Empty values can still occur here before the first window event has set the
                // class name; that case is logged instead of analysed.
                if (mPackageName.isNotEmpty() && mClassName.isNotEmpty()) {
                    startAnalysis(event, mClassName, mPackageName)
                } else {
                    autoBookKeepingLogWriter?.write(
                        "数据为空",
                        "[${Thread.currentThread().name}] $mPackageName-$mClassName",
                        "ERROR"
                    )
                }
            } else {
                // Every event outside an analysis activity that is not a window-state change
                // writes a log line.
                autoBookKeepingLogWriter?.write(
                    "未进入相关页面",
                    "[${Thread.currentThread().name}] $mPackageName-$mClassName",
                    "ERROR"
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guarded registration done in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cleared after super.onDestroy so other code no longer sees a dead instance.
        autoToolsAccessibility = null
    }


    private fun startAnalysis(
        event: AccessibilityEvent,
        activityName: String,
        packageName: String
    ) {
        // Filled by WeChatAnalysisOperation.getAllData from the event's source node and then
        // handed to analysisData.
        val arrayList = ArrayList<String>()
        if (event.className == null) {
            autoBookKeepingLogWriter?.write(
                "AutoBookkeepingService",
                "[${Thread.currentThread().name}] 识别到数据：event.className==null",
                "ERROR"
            )
            return
        }
        WeChatAnalysisOperation.getAllData(arrayList, event.source)
        // Returning here when no text was gathered also keeps analysisData from reading
        // mArrayList[0] on an empty list.
        if (arrayList.isEmpty()) {
            return
        }


        // A new scope is created for each analysed event, and nothing here cancels it when the
        // service is destroyed.
        CoroutineScope(Dispatchers.Main).launch {
            // Logging and parsing both run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                autoBookKeepingLogWriter?.write(
                    "AutoBookkeepingService",
                    "[${Thread.currentThread().name}] 识别到数据：${Gson().toJson(arrayList)}",
                    "ERROR"
                )

                autoBookKeepingLogWriter?.write(
                    "AutoBookkeepingService",
                    "[${Thread.currentThread().name}] 类名：$mClassName-包名:$mPackageName",
                    "ERROR"
                )

                analysisData(
                    arrayList,
                    packageName,
                    activityName,
                    event.className.toString()
                ) { transactionDTO, type ->
                    suspendResultCallback(this@AutoBookkeepingService, {
                        // The producer lambda asks the delegate to prepare the transaction; its
                        // result arrives as it in the success lambda and is passed to the dialog.
                        autoBookKeepingLogWriter?.write(
                            "AutoBookkeepingService",
                            "[${Thread.currentThread().name}] 数据成功，进入准备状态",
                            "ERROR"
                        )
                        FlutterAppDelegateProvider.getDelegate(this@AutoBookkeepingService)
                            .prepareTransaction(transactionDTO)
                    }, success = {
                        autoBookKeepingLogWriter?.write(
                            "AutoBookkeepingService",
                            "[${Thread.currentThread().name}] 成功返回",
                            "ERROR"
                        )
                        if (type != AnalysisType.WX_BILL_DETAIL
                                    && type != AnalysisType.ALI_BILL_DETAIL
                                    && type != AnalysisType.YUN_BILL_DETAIL
                                    && type != AnalysisType.SHU_ZI_BILL_DETAIL
                        ) {
                            // Outside bill-detail pages, a transaction counts as a repeat only
                            // when both money and remark equal the last one. For example, the same
                            // money with a different remark shows the menu again, while the same
                            // money and remark are skipped.
                            if (lastTransactionDTO == null || (transactionDTO.money != lastTransactionDTO?.money || transactionDTO.remark != lastTransactionDTO?.remark)) {
                                // The menu opens only when the transaction asks for it and no
                                // other menu is open. The flag is set before the dialog is shown,
                                // so events that follow cannot open a second one.
                                if (transactionDTO.isShowMenu && !isShowingMenu) {
                                    isShowingMenu = true
                                    lastTransactionDTO = transactionDTO
                                    lastAnalysisType = type
                                    BookkeepingMenuHelper.getInstance().showBookkeepingMenuDialog(
                                        this@AutoBookkeepingService,
                                        it
                                    ) {
                                        // The flag is cleared only after CLOSE_DELAY, so events
                                        // that arrive just after the dialog closes still cannot
                                        // reopen it.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            delay(CLOSE_DELAY)
                                            isShowingMenu = false
                                        }
                                    }
                                }
                            }
                        } else {
                            // Bill-detail types compare money and time instead of remark to decide
                            // whether the transaction is a repeat.
                            if (lastTransactionDTO == null || (transactionDTO.money != lastTransactionDTO?.money || transactionDTO.time != lastTransactionDTO?.time)) {
                                if (transactionDTO.isShowMenu && !isShowingMenu) {
                                    isShowingMenu = true
                                    lastTransactionDTO = transactionDTO
                                    lastAnalysisType = type
                                    BookkeepingMenuHelper.getInstance().showBookkeepingMenuDialog(
                                        this@AutoBookkeepingService,
                                        it
                                    ) {
                                        CoroutineScope(Dispatchers.IO).launch {
                                            delay(CLOSE_DELAY)
                                            isShowingMenu = false
                                        }
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Picks a parsing chain by package name, and for WeChat and Alipay also by activity or by the
     * first collected string. It stamps the source on each result before forwarding it. The list
     * must be non-empty, because mArrayList[0] is read without a check. An unlisted package
     * produces no callback.
     */
    fun analysisData(
        mArrayList: ArrayList<String>,
        packageName: String,
        activityName: String,
        className: String,
        onAnalysisSuccess: (TransactionDTO, AnalysisType) -> Unit
    ) {
        when (packageName) {
            "com.tencent.mm" -> {
                // Red-packet pages are recognised by activity name before any text is examined.
                if (activityName == WECHAT_RED_PACKET || activityName == WECHAT_RED_PACKET_RECEIVE) {
                    WxRedPacketAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.WECHAT
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                } else if (mArrayList[0] == "支付成功" || mArrayList[0] == "收付款") {
                    // Used when the first string is the payment-success or the pay-and-collect
                    // page title.
                    WxPaySuccessAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.WECHAT
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                } else if (mArrayList[0].endsWith("发起的群收款")) {
                    // Used when the first string ends with the group-collection suffix.
                    WxGroupPayAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.WECHAT
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                } else if (mArrayList[0] == "待你收款") {
                    // 待你收款页面不做解析
                } else if (mArrayList[0].startsWith("你已收款")) {
                    // Used when the first string starts with the already-received phrase.
                    WxRemittanceAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.WECHAT
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                } else {
                    // Any other WeChat page falls through to the bill-detail V2 parser.
                    WxBillDetailV2AnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.WECHAT
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                }
            }

            "com.eg.android.AlipayGphone" -> {
                if (mArrayList[0] == "支付成功" || mArrayList[0] == "转账成功") {
                    // Used for payment-success and transfer-success titles; every other Alipay
                    // page goes to the bill-detail parser.
                    AliPaySuccessAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.ALIPAY
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                } else {
                    AliBillDetailAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                        transactionDTO.source = TransactionSource.ALIPAY
                        onAnalysisSuccess.invoke(transactionDTO, type)
                    }
                }
            }

            "com.unionpay" -> {
                // UnionPay uses no title check; instead it builds a two-link chain. The
                // bill-detail handler runs first, with the pay-success handler set as its next
                // link.
                val routerHandler = YunShanFuBillDetailAnalysisChainHandler()
                routerHandler.setNext(YunShanFuPaySuccessAnalysisChainHandler())
                routerHandler.handleRequest(mArrayList) { transactionDTO, type ->
                    transactionDTO.source = TransactionSource.UNION_PAY
                    onAnalysisSuccess.invoke(transactionDTO, type)
                }
            }

            "cn.gov.pbc.dcep" -> {
                // Digital-currency pages go to a single bill-detail handler.
                ShuZiBillDetailAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                    transactionDTO.source = TransactionSource.E_CNY
                    onAnalysisSuccess.invoke(transactionDTO, type)
                }
            }

            "com.sankuai.meituan", "com.sankuai.meituan.takeoutnew" -> {
                MeiTuanSuccessAnalysisChainHandler().handleRequest(mArrayList) { transactionDTO, type ->
                    transactionDTO.source = TransactionSource.MEI_TUAN
                    onAnalysisSuccess.invoke(transactionDTO, type)
                }
            }
        }
    }


    /**
     * On a Back key-down, the top floating view is removed and isShowingMenu is cleared after
     * CLOSE_DELAY. The super result is returned, so the key is passed on rather than consumed.
     */
    override fun onKeyEvent(event: KeyEvent?): Boolean {
        Log.e("onKeyEvent", event?.action.toString())
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                FloatingManager.getInstance(this)?.removeTopView();

                CoroutineScope(Dispatchers.IO).launch {
                    delay(CLOSE_DELAY)
                    isShowingMenu = false
                }
            }
        }
        return super.onKeyEvent(event)
    }

    /**
     * Recursively dumps a node tree, one line per node, as the depth, then two spaces per level,
     * then the class name. TextView nodes also get their text in parentheses, or "<NONE TEXT>"
     * when the text is empty. For example, a FrameLayout root with one TextView child reading
     * "Pay" gives "0 android.widget.FrameLayout" and then "1   android.widget.TextView(Pay)".
     */
    fun AccessibilityNodeInfo.structInfo(index: Int = 0): String {
        val infos = StringBuilder()
        val prefix = "  ".repeat(index)
        infos.append("$index $prefix$className")
        if (className?.isNotEmpty() == true && className!!.contains("TextView")) {
            infos.append("(${text?.takeIf { it.isNotEmpty() } ?: "<NONE TEXT>"})")
        }
        // A leaf node returns just its own line.
        if (childCount == 0) return infos.toString()
        repeat(childCount) {
            // Children that getChild returns as null are skipped without adding a line.
            getChild(it)?.let {
                infos.append("\n")
                infos.append(it.structInfo(index + 1))
            }
        }
        return infos.toString()
    }
}
