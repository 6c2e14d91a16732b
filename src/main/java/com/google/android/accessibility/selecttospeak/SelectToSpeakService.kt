/*
 * Runs the auto-bookkeeping accessibility service. It copies app preferences into the base
 * service, and it reacts to each analyzed payment the base service reports. For each result it
 * does one of three things: refresh an open panel, ask whether the bill is a duplicate, or open a
 * bookkeeping panel. Panel opening is gated by the atomic isMenuDisplayInProgress slot together
 * with the base service's isShowing flag. A caller must win the slot's compareAndSet before
 * showMenu(…, true) runs, and the panel's onDismiss releases it. Book, category and capital data
 * come from TransactionPropertyCache, whose observers push updates into whichever panel is open.
 */
package com.google.android.accessibility.selecttospeak

import android.content.DialogInterface
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.AutoLogger
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType
import com.pelvovel.remember.bookkeeping.helper.KeepAliveFloatWindowHelper
import com.pelvovel.remember.bookkeeping.helper.SaveSameBillDialogHelper
import com.pelvovel.remember.bookkeeping.manager.MenuManager
import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.repository.setting.AutoAnalyzeTriggerMode as AppAutoAnalyzeTriggerMode
import com.pelvovel.remember.bookkeeping.repository.setting.AutoPanelUIType
import com.pelvovel.remember.bookkeeping.repository.setting.appPreferenceStore
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingTransaction
import com.pelvovel.remember.bookkeeping.service.LifecycleAutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.service.RMAutoBookkeepingBridge
import com.pelvovel.remember.bookkeeping.service.TransactionDataStore
import com.pelvovel.remember.bookkeeping.service.TransactionPropertyCache
import com.pelvovel.remember.bookkeeping.service.token.CapitalTokenParser
import com.pelvovel.remember.bookkeeping.service.token.CategoryTokenParser
import com.pelvovel.remember.bookkeeping.service.ui.BookkeepingTransactionWindow
import com.pelvovel.remember.bookkeeping.service.ui.BookkeepingTransactionWindow1
import com.pelvovel.remember.bookkeeping.utils.autoBookKeepingLogWriter
import com.pelvovel.remember.bookkeeping.utils.infoLog
import com.pelvovel.remember.bookkeeping.utils.initLog
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectToSpeakService : LifecycleAutoBookkeepingAccessibilityService() {
    /**
     * Set true in onServiceConnected and back to false in onDestroy.
     */
    private var isConnected = false

    /**
     * Runs the showMenu launches from onAnalyzeResult off the main thread; showMenu itself
     * switches to Main for the UI work.
     */
    private val ioScope = CoroutineScope(Dispatchers.Default)
    val menuManager = MenuManager(1_000L)
    /**
     * The display slot is claimed by compareAndSet(false, true) and cleared by the panel's
     * onDismiss, or by showMenu when no panel is showing afterwards. While it is set, new results
     * only try to update the open panel.
     */
    private val isMenuDisplayInProgress = AtomicBoolean(false)

    /**
     * The preference observers use the service as lifecycle owner. Both trigger settings rerun
     * updateAutoAnalyzeTriggerConfig, so mode and interval are always pushed to the base service
     * together.
     */
    override fun onCreate() {
        super.onCreate()

        appPreferenceStore.autoPanelUIType.observe(this) { autoUiType = it }
        appPreferenceStore.themeType.observe(this) { RMAutoBookkeepingBridge.instance.updateTheme(it.value) }
        appPreferenceStore.keepAlive.observe(this) {
            if (it) {
                KeepAliveFloatWindowHelper.show(this)
            } else {
                KeepAliveFloatWindowHelper.hide()
            }
        }
        appPreferenceStore.analysisIO.observe(this) {
            AutoBookkeepingAccessibilityService.analysisIO = it
        }
        appPreferenceStore.autoAnalyzeTriggerMode.observe(this) {
            autoAnalyzeTriggerMode = it
            updateAutoAnalyzeTriggerConfig()
        }
        appPreferenceStore.autoAnalyzeIntervalMs.observe(this) {
            autoAnalyzeIntervalMs = it
            updateAutoAnalyzeTriggerConfig()
        }
        appPreferenceStore.excludingAutoPlatform.observe(this) {
            updateExcludingAutoPlatforms(it.toList())
        }

        // Reports STATUS_ATTACH here, STATUS_RUNNING in onServiceConnected and STATUS_INVALIDATE
        // in onDestroy.
        RMAutoBookkeepingBridge.instance.notifyServiceStatus(RMAutoBookkeepingBridge.STATUS_ATTACH, this)

        initLog(this)

        categoryTokenParser = CategoryTokenParser(this)
        capitalTokenParser = CapitalTokenParser(this)
        // The book observer hops to Main and forwards the (default book, book list) pair to any
        // open panel. Only when neither panel exists does it keep the pair in defaultBook and
        // bookList, which showMenu falls back to when the cache holds no book value.
        transactionPropertyCache = TransactionPropertyCache(this).also { cache ->
            cache.book.observeForever { newDefaultBook ->
                CoroutineScope(Dispatchers.Main).launch {
                    newWindow?.notifyBookUpdate(newDefaultBook.first, newDefaultBook.second)
                    newWindow1?.notifyBookUpdate(newDefaultBook.first, newDefaultBook.second)
                    if (newWindow == null && newWindow1 == null) {
                        defaultBook = newDefaultBook.first
                        bookList = newDefaultBook.second
                    }
                }
            }

            // observeForever delivers on the main thread, so the category and capital observers
            // notify panels without switching threads.
            cache.categoryMap.observeForever { categoryMap ->
                newWindow?.notifyCategoryMap(categoryMap)
                newWindow1?.notifyCategoryMap(categoryMap)
            }

            cache.capitalList.observeForever { capitalList ->
                newWindow?.notifyCapitalList(capitalList)
                newWindow1?.notifyCapitalList(capitalList)
            }

            // Posts FLAG_ALL once at startup; notifyDataChanged and onSaveComplete post narrower
            // flags later.
            cache.post(TransactionPropertyCache.FLAG_ALL)
        }
    }

    /**
     * Written only while no panel is open; read by showMenu when the cache's book value is null.
     */
    private var defaultBook: Book? = null
    private var bookList: List<Book>? = null

    private var categoryTokenParser: CategoryTokenParser? = null
    private var capitalTokenParser: CapitalTokenParser? = null
    private var transactionPropertyCache: TransactionPropertyCache? = null

    /**
     * These defaults apply until the matching preference emits; the interval is in milliseconds.
     */
    private var autoUiType: AutoPanelUIType = AutoPanelUIType.V2
    private var autoAnalyzeTriggerMode: AppAutoAnalyzeTriggerMode = AppAutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT
    private var autoAnalyzeIntervalMs: Int = 800

    /**
     * openWindow sets exactly one of these two, depending on autoUiType, and onDismiss clears
     * both.
     */
    private var newWindow: BookkeepingTransactionWindow? = null
    private var newWindow1: BookkeepingTransactionWindow1? = null
    /**
     * Tracks the result shown in the open panel and when it was shown or last updated. It is null
     * with a time of 0L when no panel is open.
     */
    private var showingAnalyzerResult: TransactionAnalyzerResult? = null
    private var showingAnalyzerResultAt: Long = 0L

    override fun onAnalyzeResult(analyzerResult: TransactionAnalyzerResult) {
        // 已经有窗口显示
        if (AutoBookkeepingAccessibilityService.isShowing || isMenuDisplayInProgress.get()) {
            // Busy path: tries on Main to fold the result into the open panel. The Boolean is
            // ignored, so a result that cannot update the panel is dropped.
            CoroutineScope(Dispatchers.Main).launch {
                updateShowingAlipayNfcResult(analyzerResult)
            }
            return
        }

        suspendResultCallback(this, {
            // Rechecks the busy state because the block may run after the check above. If a panel
            // opened meanwhile, the duplicate lookup is skipped and the result goes to the else
            // branch.
            if (!AutoBookkeepingAccessibilityService.isShowing && !isMenuDisplayInProgress.get()) {
                isMaybeSameTransaction(analyzerResult)
            } else {
                false
            }
        }, success = { isMaybeSame ->
            if (isMaybeSame) {
                // Keeps a single duplicate dialog at a time; cancel, save and dismiss all clear
                // the flag.
                if (!isShowingSameMenu) {
                    isShowingSameMenu = true
                    SaveSameBillDialogHelper.showSameBillDialog(
                        context = this@SelectToSpeakService,
                        theme = RMAutoBookkeepingBridge.instance.theme,
                        onCancelClick = { isShowingSameMenu = false },
                        onSaveClick = {
                            isShowingSameMenu = false
                            // 用户主动选择了确认，那么显示弹窗
                            ioScope.launch {
                                // A confirmed duplicate competes for the slot like any new result;
                                // if another panel holds it, this result is dropped.
                                if (!isMenuDisplayInProgress.compareAndSet(false, true)) return@launch
                                showMenu(analyzerResult, true)
                            }
                        },
                        onDismiss = { isShowingSameMenu = false },
                    )
                }
            } else {
                ioScope.launch {
                    if (!isMenuDisplayInProgress.compareAndSet(false, true)) {
                        return@launch
                    }
                    showMenu(analyzerResult, true)
                }
            }
        })
    }

    private var isShowingSameMenu = false

    /**
     * hasDisplaySlot true means the caller already holds the slot; false makes showMenu claim it
     * here. Both calls in this file pass true.
     */
    private suspend fun showMenu(
        analyzerResult: TransactionAnalyzerResult,
        hasDisplaySlot: Boolean = false,
    ) {
        if (AutoBookkeepingAccessibilityService.isShowing) return
        if (!hasDisplaySlot && !isMenuDisplayInProgress.compareAndSet(false, true)) {
            return
        }
        var isMenuShown = false
        val transaction = toAutoBookkeepingTransaction(analyzerResult)

        // Each token list is parsed through suspendResultCallback. A null parser falls back to a
        // copy of the raw tokens, and a null callback result becomes an empty list.
        val categoryTokens = suspendResultCallback(applicationContext, block = {
            categoryTokenParser?.parseTokens(analyzerResult.categoryTokens) ?: ArrayList(
                analyzerResult.categoryTokens
            )
        }) ?: ArrayList()

        val fromCapitalTokens = suspendResultCallback(applicationContext, block = {
            capitalTokenParser?.parseTokens(
                analyzerResult.platform,
                analyzerResult.fromCapitalTokens
            ) ?: ArrayList(analyzerResult.fromCapitalTokens)
        }) ?: ArrayList()

        val toCapitalTokens = suspendResultCallback(applicationContext, block = {
            capitalTokenParser?.parseTokens(
                analyzerResult.platform,
                analyzerResult.toCapitalTokens
            ) ?: ArrayList(analyzerResult.toCapitalTokens)
        }) ?: ArrayList()

        withContext(Dispatchers.Main) {
            if (!AutoBookkeepingAccessibilityService.isShowing) {
                runCatching {
                    // Locks the cache before the panel opens; the only unlock is in
                    // onCloseMenuClick.
                    transactionPropertyCache?.lock()

                    menuManager.showMenu {
                        if (!AutoBookkeepingAccessibilityService.isShowing) {
                            // Prefers live cache data, falling back to the book fields kept in
                            // onCreate and to empty category and capital collections.
                            val book = transactionPropertyCache?.book?.value
                                ?: Pair(
                                    defaultBook,
                                    bookList,
                                )
                            val platform = analyzerResult.platform
                            val categoryMap =
                                transactionPropertyCache?.categoryMap?.value ?: emptyMap()
                            val capitalList =
                                transactionPropertyCache?.capitalList?.value ?: emptyList()
                            val transactionDataStore = TransactionDataStore(
                                defaultBook = book.first,
                                categoryTokens = categoryTokens,
                                fromCapitalTokens = fromCapitalTokens,
                                toCapitalTokens = toCapitalTokens,
                                bookList = book.second ?: listOf(),
                                categoryMap = categoryMap,
                                capitalList = capitalList,
                            )

                            // onSaveComplete records the saved result as lastAnalyzerResult, and
                            // it also requests a capital refresh.
                            openWindow(
                                platform,
                                transaction,
                                onCloseMenuClick = {
                                    menuManager.onDismissMenu()
                                    transactionPropertyCache?.unlock()
                                },
                                onSaveComplete = { result ->
                                    AutoBookkeepingAccessibilityService.lastAnalyzerResult =
                                        analyzerResult

                                    isMenuShown = newWindow != null

                                    if (AutoBookkeepingAccessibilityService.lastAnalyzerResult?.analyzerType == AnalyzerType.PAY_RESULT) {
                                        // For pay results, the stored dateTime is overwritten with
                                        // the save time.
                                        AutoBookkeepingAccessibilityService.lastAnalyzerResult?.dateTime =
                                            System.currentTimeMillis()
                                    }

                                    if (result.capital.id.isNotEmpty()) {
                                        // Capital data is refreshed only when the saved
                                        // transaction names a capital account.
                                        transactionPropertyCache?.post(TransactionPropertyCache.FLAG_CAPITAL)
                                    }
                                },
                                store = transactionDataStore,
                                theme = RMAutoBookkeepingBridge.instance.theme,
                                onDismiss = DialogInterface.OnDismissListener {
                                    // Resets all shared panel state, which frees the slot for the
                                    // next result.
                                    AutoBookkeepingAccessibilityService.isShowing = false
                                    isMenuDisplayInProgress.set(false)

                                    newWindow = null
                                    newWindow1 = null
                                    showingAnalyzerResult = null
                                    showingAnalyzerResultAt = 0L
                                },
                            )
                            // Recorded after the panel opens; this timestamp starts the
                            // ALIPAY_NFC_UPDATE_WINDOW_MS window checked by
                            // canUpdateShowingAlipayNfcResult.
                            showingAnalyzerResult = analyzerResult
                            showingAnalyzerResultAt = System.currentTimeMillis()
                        }
                    }
                }.getOrElse { it.printStackTrace() }
            }

            // At this point isMenuShown is still false unless onSaveComplete already ran. The slot
            // is therefore released whenever isShowing is false here, for example after openWindow
            // threw. Otherwise the slot stays held until onDismiss.
            if (!isMenuShown && !AutoBookkeepingAccessibilityService.isShowing) {
                isMenuDisplayInProgress.set(false)
            }
        }
    }

    /**
     * The panel that the setting AutoPanelUIType asks for: V1 (BookkeepingTransactionWindow1) or
     * V2, with the same callbacks.
     */
    private fun openWindow(
        platform: Platform,
        transaction: AutoBookkeepingTransaction,
        onCloseMenuClick: () -> Unit,
        onSaveComplete: (TransactionDTO) -> Unit,
        store: TransactionDataStore,
        theme: Int,
        onDismiss: DialogInterface.OnDismissListener,
    ) {
        // Any value other than V1 opens the V2 panel.
        if (autoUiType == AutoPanelUIType.V1) {
            newWindow1 = BookkeepingTransactionWindow1(this, platform, transaction, onCloseMenuClick, onSaveComplete, store, theme, onDismiss)
        } else {
            newWindow = BookkeepingTransactionWindow(this, platform, transaction, onCloseMenuClick, onSaveComplete, store, theme, onDismiss)
        }
    }

    /**
     * Needs a recorded result and a V2 panel (newWindow), so a V1 panel is never updated. Returns
     * whether the panel accepted the new transaction, and moves the timestamp forward only on
     * success.
     */
    private fun updateShowingAlipayNfcResult(analyzerResult: TransactionAnalyzerResult): Boolean {
        val currentResult = showingAnalyzerResult ?: return false
        val menu = newWindow ?: return false
        if (!canUpdateShowingAlipayNfcResult(currentResult, analyzerResult)) {
            return false
        }

        val nextTransaction = toAutoBookkeepingTransaction(analyzerResult)
        val updated = menu.updateRecognizedPayment(nextTransaction)
        if (updated) {
            showingAnalyzerResult = analyzerResult
            showingAnalyzerResultAt = System.currentTimeMillis()
        }
        return updated
    }

    // Only a recent Alipay pay result whose amount or discount changed, with a discount on either side, may replace the showing one
    private fun canUpdateShowingAlipayNfcResult(
        current: TransactionAnalyzerResult,
        next: TransactionAnalyzerResult,
    ): Boolean {
        // Both results must be ALIPAY PAY_RESULT.
        if (
            current.platform != Platform.ALIPAY ||
            next.platform != Platform.ALIPAY ||
            current.analyzerType != AnalyzerType.PAY_RESULT ||
            next.analyzerType != AnalyzerType.PAY_RESULT
        ) {
            return false
        }

        // Example: a panel shown or updated at t=0 rejects a result at t=25 s, because 25 000 ms
        // exceeds 20 000 ms.
        if (System.currentTimeMillis() - showingAnalyzerResultAt > ALIPAY_NFC_UPDATE_WINDOW_MS) {
            return false
        }

        // A blank new amount never counts as a change. Example: current money "12.00" with
        // discount "0", next money "10.00" with discount "2.00". Money changed and next has a
        // discount, so the method returns true. With discounts "0" and "0.00" on both sides and
        // equal money, it returns false.
        val moneyChanged = next.money.value.isNotBlank() && next.money.value != current.money.value
        val discountChanged = normalizeDiscount(next.discount) != normalizeDiscount(current.discount)
        val currentHasDiscount = hasValidDiscount(current.discount)
        val nextHasDiscount = hasValidDiscount(next.discount)
        return (moneyChanged || discountChanged) && (currentHasDiscount || nextHasDiscount)
    }

    /**
     * Numeric discounts compare by value: "2.50" and "2.5" both become "2.5". Non-numeric text is
     * only trimmed.
     */
    private fun normalizeDiscount(discount: String): String {
        return discount.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: discount.trim()
    }

    private fun hasValidDiscount(discount: String): Boolean {
        // Empty, non-numeric, zero or negative discounts all count as no discount.
        return (discount.toBigDecimalOrNull() ?: BigDecimal.ZERO) > BigDecimal.ZERO
    }

    /**
     * Runs the lookup on IO. A missing dateTime or unparsable money yields false, which means "not
     * a duplicate". Money is passed in hundredths: "12.34" becomes 1234.
     */
    private suspend fun isMaybeSameTransaction(result: TransactionAnalyzerResult): Boolean {
        return withContext(Dispatchers.IO) {
            val dateTime = result.dateTime ?: return@withContext false
            val money = runCatching {
                BigDecimal(result.money.value).multiply(BigDecimal(100)).toInt()
            }.getOrElse {
                return@withContext false
            }

            val flutterDelegate = FlutterAppDelegateProvider.getDelegate(this@SelectToSpeakService)
            return@withContext flutterDelegate.existTransactionByTimeAndMoney(
                time = dateTime,
                money = money,
            )
        }
    }

    private fun toAutoBookkeepingTransaction(result: TransactionAnalyzerResult): AutoBookkeepingTransaction {
        return AutoBookkeepingTransaction().apply {
            money = result.money.value
            discount = result.discount
            time = result.dateTime
            remark = result.remark

            // Other transaction types leave transactionTemplateType at the value
            // AutoBookkeepingTransaction starts with.
            if (result.type == TransactionType.INCOME) {
                transactionTemplateType = TransactionTemplateType.INCOME
            } else if (result.type == TransactionType.PAY) {
                transactionTemplateType = TransactionTemplateType.EXPEND
            }

            matchMoneyList = result.matchMoneyList
            matchRemarkList = result.matchRemarkList

            // The when has no else branch, so each Platform value must map to a TransactionSource
            // of the same name.
            source = when (result.platform) {
                Platform.WECHAT -> TransactionSource.WECHAT
                Platform.ALIPAY -> TransactionSource.ALIPAY
                Platform.UNION_PAY -> TransactionSource.UNION_PAY
                Platform.E_CNY -> TransactionSource.E_CNY
                Platform.TIK_TOK -> TransactionSource.TIK_TOK
                Platform.MEI_TUAN -> TransactionSource.MEI_TUAN
                Platform.MEI_TUAN_TAKE_OUT -> TransactionSource.MEI_TUAN_TAKE_OUT
                Platform.PIN_DUO_DUO -> TransactionSource.PIN_DUO_DUO
                Platform.JING_DONG -> TransactionSource.JING_DONG
                Platform.TAO_BAO -> TransactionSource.TAO_BAO
            }
        }
    }

    /**
     * The openLog flag only changes what isOpenLog returns. info goes to infoLog, and error goes
     * to autoBookKeepingLogWriter at ERROR level, skipped when the writer is null.
     */
    override fun createLogger(): AutoLogger {
        return object : AutoLogger {
            private var openLog = true
            override fun isOpenLog(): Boolean {
                return openLog
            }

            override fun setOpenLog(isOpenLog: Boolean) {
                openLog = isOpenLog
            }

            override fun info(message: String) {
                infoLog("AutoBookKeeping", message)
            }

            override fun error(message: String, e: Throwable?) {
                autoBookKeepingLogWriter?.write(
                    "AutoBookKeeping",
                    message,
                    level = "ERROR",
                    e = e
                )
            }
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()

        RMAutoBookkeepingBridge.instance.notifyServiceStatus(RMAutoBookkeepingBridge.STATUS_RUNNING, this)

        isConnected = true
    }


    override fun onInterrupt() {
        super.onInterrupt()
    }

    override fun onDestroy() {
        super.onDestroy()

        RMAutoBookkeepingBridge.instance.notifyServiceStatus(RMAutoBookkeepingBridge.STATUS_INVALIDATE, null)

        isConnected = false
    }

    fun updateTheme(theme: Int) {
    }

    /**
     * Forwards the flags to the cache; this does nothing before onCreate has built the cache.
     */
    fun notifyDataChanged(flags: Int) {
        transactionPropertyCache?.post(flags)
    }

    companion object {
        private const val ALIPAY_NFC_UPDATE_WINDOW_MS = 20_000L
    }

    /**
     * Maps the app's trigger-mode enum onto the base service's enum and sends it with the current
     * interval.
     */
    private fun updateAutoAnalyzeTriggerConfig() {
        val mode = when (autoAnalyzeTriggerMode) {
            AppAutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT ->
                AutoBookkeepingAccessibilityService.AutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT

            AppAutoAnalyzeTriggerMode.INTERVAL ->
                AutoBookkeepingAccessibilityService.AutoAnalyzeTriggerMode.INTERVAL
        }
        updateAutoAnalyzeTriggerConfig(mode = mode, intervalMs = autoAnalyzeIntervalMs)
    }
}
