/*
 * Drives the main_plugin method channel and the app-delegate channel under Robolectric as the Dart
 * side would, through the engine of a freshly set-up MainActivity. For each test, setUp clears the
 * process-wide stores, denies the overlay permission and creates a new user with its own database,
 * and only then sets up the activity. tearDown destroys any connected SelectToSpeakService before
 * it destroys the activity. Every call goes through call(), which keeps the main looper turning
 * via TestUsers.waitFor until a reply arrives and turns that reply into text, so the assertions
 * compare strings. The calls the app makes toward Dart are read back from the engine's dartSide,
 * which records them per channel and method.
 */
package com.pelvovel.remember.bookkeeping

import android.app.Application
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.PowerManager
import android.provider.Settings
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.KeepAliveFloatWindowHelper
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.getAndroidBridgeFile
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import com.pelvovel.remember.bookkeeping.repository.livedata.notificationStatisticsLiveData
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.service.RMAutoBookkeepingBridge
import com.pelvovel.remember.bookkeeping.service.TransactionPropertyCache
import com.tencent.bugly.crashreport.CrashReport
import io.flutter.embedding.engine.dart.DartSide
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings

/** The main_plugin channel and the delegate's calls to Dart, through MainActivity's engine. */
@RunWith(RobolectricTestRunner::class)
class MainPluginTest {
    /**
     * Robolectric's Application for this test; each test gets its own, with its own files
     * directory.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp by TestUsers.newUser; it names the database file that tests write to directly
     * and query.
     */
    private lateinit var userId: String
    /**
     * Only the controller here: setUp calls setup() after the user exists, so the activity starts
     * against this test's user file and database.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Set by connectService so that tearDown can destroy the service; it stays null when a test
     * never connects one, and a test that destroys the service itself sets it back to null.
     */
    private var service: ServiceController<SelectToSpeakService>? = null
    /**
     * A getter: it reads the engine on each use, and the !! throws if the activity has no engine.
     * The same dartSide sends calls as Dart would and records the calls the app sends to Dart.
     */
    private val dart get() = activity.get().flutterEngine!!.dartSide

    @Before
    fun setUp() {
        // Process-wide state that outlives a test in the same sandbox.
        TestUsers.resetStores()
        // Every test starts with overlays denied, which the canDrawOverlays=false in the first
        // detail answers relies on; tests that need the permission grant it themselves.
        ShadowSettings.setCanDrawOverlays(false)
        userId = TestUsers.newUser(app)
        // The user and database must exist before this line, because whatever the activity loads
        // at start reads them.
        activity.setup()
    }

    @After
    fun tearDown() {
        // The ?. skips tests that never connected a service or that already destroyed it and
        // cleared the field, so no service is destroyed twice.
        service?.destroy()
        activity.destroy()
    }

    /** Calls main_plugin as the Dart side does; the answer as text. */
    private fun call(method: String, arguments: Any? = null): String {
        // Filled in by whichever Result callback runs. waitFor below keeps the looper turning
        // until it is non-null, so a handler that answers on a later turn is still caught.
        var reply: String? = null
        dart.invokeMethod(DartSide.MAIN_PLUGIN_CHANNEL, method, arguments, object : MethodChannel.Result {
            // Map results are sorted by key before printing, so {serviceStatus=2,
            // accessibilityStatus=1} prints as success([accessibilityStatus=1, serviceStatus=2])
            // whatever the map's own order. Other results print as they are, and null prints as
            // success(null).
            override fun success(result: Any?) { reply = "success(${(result as? Map<*, *>)?.entries?.sortedBy { "${it.key}" } ?: result})" }
            // The message is left out, so only the code and the details are compared. Null details
            // print as null and an empty string prints nothing, as in error(1, ).
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error($errorCode, $errorDetails)" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // If no callback ever runs, waitFor throws an AssertionError after its 10 s default.
        return TestUsers.waitFor { reply }
    }

    /** Created, then connected as Android connects an enabled accessibility service (onServiceConnected is protected). */
    private fun connectService(): SelectToSpeakService =
        Robolectric.buildService(SelectToSpeakService::class.java).create().also { service = it }.get().also {
            // The controller is stored in the field before this reflective call, so tearDown
            // destroys the service even if connecting throws.
            SelectToSpeakService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(it)
        }

    /**
     * The arguments of every onAutoStatusChanged call sent to Dart, in order, so a test can
     * compare the whole sequence of statuses.
     */
    private fun statusChanges() = dart.getReceivedCalls(DartSide.MAIN_PLUGIN_CHANNEL, "onAutoStatusChanged").map { it.arguments }

    /**
     * Each call takes the next queued start off the activity shadow, so successive calls return
     * successive screens, and null once none are left.
     */
    private fun openedScreen(): Intent? = shadowOf(activity.get()).nextStartedActivity

    private fun enableAccessibility() {
        // Turns the global switch on and lists only this app's SelectToSpeakService, in the same
        // package/class form as the settings extra checked below.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${SelectToSpeakService::class.java.name}")
    }

    /** Runs block on the IO dispatcher while the main looper turns; its result. */
    private fun <T> await(block: suspend () -> T): T =
        CoroutineScope(Dispatchers.IO).async { block() }.let { job -> runBlocking { TestUsers.waitFor { job.takeIf { it.isCompleted } }.await() } }

    @Test
    fun notifyDataChangedReloadsTheServiceAndTheRepositoryLiveData() {
        // Written before the service connects, so both the cache and the live data first load this
        // name.
        TestUsers.insert(app, userId, "book", "id" to "b1", "name" to "日常")
        // The private cache field is read by reflection from the instance connectService returns,
        // so the service is already connected when its field is read.
        val cache = SelectToSpeakService::class.java.getDeclaredField("transactionPropertyCache")
            .apply { isAccessible = true }.get(connectService()) as TransactionPropertyCache
        val statistics = app.notificationStatisticsLiveData
        // Both readers must first show the old name; otherwise the later checks could pass on a
        // first load instead of a reload.
        TestUsers.waitFor { cache.book.value?.first?.takeIf { it.name == "日常" } }
        TestUsers.waitFor { statistics.value?.book?.takeIf { it.name == "日常" } }
        // The rename goes straight into the file, bypassing the app, so the app sees it only if
        // something makes it reload.
        SQLiteDatabase.openDatabase(TestUsers.databaseFile(app, userId).path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("UPDATE book SET name = '旅行'") }

        assertEquals("success(null)", call("notifyDataChanged", 7))

        // The new name shows up only after notifyDataChanged, which shows the call reloaded both
        // the service cache and the repository live data.
        TestUsers.waitFor { cache.book.value?.first?.takeIf { it.name == "旅行" } }
        TestUsers.waitFor { statistics.value?.book?.takeIf { it.name == "旅行" } }
    }

    @Test
    fun permissionsAreReadAndAMissingOneOpensItsSettingsScreen() {
        // A connected service is what gives serviceStatus 2 in both detail answers; before
        // connecting, the status is 0.
        connectService()
        // Accessibility is still off in settings, which gives accessibilityStatus 1. Overlays were
        // denied in setUp and battery optimisation is not ignored by default.
        assertEquals("success([accessibilityStatus=1, canDrawOverlays=false, isIgnoreBattery=false, serviceStatus=2])",
            call("getAccessibilityStatusDetail"))

        assertEquals("success(null)", call("requestOpenAccessibility"))
        // Each permission that is not granted starts exactly one settings activity, and
        // openedScreen consumes it before the next request.
        openedScreen()!!.let {
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, it.action)
            assertEquals("${app.packageName}/${SelectToSpeakService::class.java.name}", it.getStringExtra(":settings:fragment_args_key"))
        }
        assertEquals("success(null)", call("requestOpenDrawOverlays"))
        openedScreen()!!.let {
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, it.action)
            // The overlay and battery screens are addressed to this package through a package:
            // data URI.
            assertEquals("package:${app.packageName}", it.dataString)
        }
        assertEquals("success(null)", call("requestIgnoreBatteryOptimizationSettings"))
        openedScreen()!!.let {
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, it.action)
            assertEquals("package:${app.packageName}", it.dataString)
        }

        // Granted: the same calls open nothing.
        enableAccessibility()
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // With the global switch on and this app's service listed, accessibilityStatus becomes 0.
        // The observed statuses are 0 for enabled with this service, 1 for off, and 2 for enabled
        // for other services only.
        assertEquals("success([accessibilityStatus=0, canDrawOverlays=true, isIgnoreBattery=true, serviceStatus=2])",
            call("getAccessibilityStatusDetail"))
        listOf("requestOpenAccessibility", "requestOpenDrawOverlays", "requestIgnoreBatteryOptimizationSettings").forEach {
            assertEquals("success(null)", call(it))
        }
        // Null here means none of the three granted requests started anything, because
        // openedScreen would return the first one queued.
        assertNull(openedScreen())
        // Enabled for another app's service only: status 2.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/a.b.S")
        // Only the status field is checked; the other three keys keep their granted values.
        assertTrue(call("getAccessibilityStatusDetail").contains("accessibilityStatus=2"))
    }

    @Test
    fun pauseStartAndStopDriveTheServiceAndDartHearsEachStatus() {
        // No service has connected yet, so the status is 0.
        assertEquals("success(0)", call("getAccessibilityServiceStatus"))
        connectService()
        assertEquals("success(2)", call("getAccessibilityServiceStatus"))

        // Pause answers success() rather than success(null), and afterwards the status reads 3.
        assertEquals("success()", call("pauseAutoBookKeepingService"))
        assertEquals("success(3)", call("getAccessibilityServiceStatus"))
        // Start asks for the overlay permission first, then for the accessibility service.
        assertEquals("success(null)", call("startAutoBookKeepingService"))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, openedScreen()!!.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Overlays are granted but accessibility is still not enabled, so start opens the
        // accessibility settings and the status stays 3.
        assertEquals("success(null)", call("startAutoBookKeepingService"))
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, openedScreen()!!.action)
        assertEquals("success(3)", call("getAccessibilityServiceStatus"))
        enableAccessibility()
        // With both granted, start brings the paused service back to status 2.
        assertEquals("success(null)", call("startAutoBookKeepingService"))
        assertEquals("success(2)", call("getAccessibilityServiceStatus"))

        assertEquals("success()", call("stopAutoBookKeepingService"))
        // Android unbinds a service that disabled itself.
        service!!.destroy()
        service = null
        // The complete sequence of statuses sent to Dart, from connect through pause, the restart,
        // stop and the destroy, must be exactly 1, 2, 3, 2, 0. waitFor keeps looping until the
        // last one has arrived.
        TestUsers.waitFor { statusChanges().takeIf { it == listOf(1, 2, 3, 2, 0) } }
    }

    @Test
    fun initBuglyStartsTheCrashReporter() {
        assertEquals("success(null)", call("initBugly"))
        // The crash reporter reports the app id it was started with, which shows that initBugly
        // initialised it.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
    }

    @Test
    fun theServiceFollowsChangedAppPreferences() {
        // Overlays are granted first, since the float window checked below is an overlay.
        ShadowSettings.setCanDrawOverlays(true)
        connectService()
        // The preference file now sets a single samsung flag; the service learns of it only
        // through notifyAppPreferencesChanged.
        app.getAndroidBridgeFile().writeText("""{"samsung":true}""")
        assertEquals("success(null)", call("notifyAppPreferencesChanged"))
        // With that flag the keep-alive float window shows. waitFor allows for this to happen on a
        // later looper turn.
        TestUsers.waitFor { KeepAliveFloatWindowHelper.isShowing().takeIf { it } }

        // An empty object clears the flag, and the window must hide again.
        app.getAndroidBridgeFile().writeText("{}")
        assertEquals("success(null)", call("notifyAppPreferencesChanged"))
        TestUsers.waitFor { KeepAliveFloatWindowHelper.isShowing().takeIf { !it } }
    }

    @Test
    fun aDatabaseThatCannotBeOpenedIsMadeByDart() {
        // An empty file replaces the database, so the repository cannot open the schema it
        // expects.
        TestUsers.databaseFile(app, userId).writeBytes(ByteArray(0))
        // Reading the book list still gives an empty list instead of throwing; await runs it off
        // the main thread while the looper turns.
        assertEquals(emptyList<Book>(), await { app.getUserRepository().database.bookDao.getBookList() })
        // The repository asked Dart to create the database exactly once, passing the user id as
        // the only argument.
        assertEquals(listOf(userId), dart.getReceivedCalls(DartSide.MAIN_PLUGIN_CHANNEL, "initializationDataBase").map { it.arguments })
    }

    @Test
    fun errorsWithoutActivityForUnknownMethodsAndForAScreenThatCannotOpen() {
        // An unknown method answers error code 0 with null details, not notImplemented.
        assertEquals("error(0, null)", call("noSuchMethod"))
        // From here on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, as it would on a device.
        shadowOf(app).checkActivities(true)
        // The exception is caught and returned as error code 2, with its text as the details.
        assertEquals("error(2, android.content.ActivityNotFoundException: android.settings.action.MANAGE_OVERLAY_PERMISSION)",
            call("requestOpenDrawOverlays"))

        // After detaching, every method that needs an activity answers error 1 with empty details.
        // The method name is the assertion message, so a failure names the call.
        activity.get().flutterEngine!!.detachFromActivity()
        listOf("requestOpenAccessibility", "getAccessibilityStatusDetail", "requestOpenDrawOverlays",
            "startAutoBookKeepingService", "stopAutoBookKeepingService", "requestIgnoreBatteryOptimizationSettings").forEach {
            assertEquals(it, "error(1, )", call(it))
        }
    }

    @Test
    fun theDelegateCallsReachDart() {
        // A book and a type-2 category for saveTransaction to refer to.
        TestUsers.insert(app, userId, "book", "id" to "b1")
        TestUsers.insert(app, userId, "category", "id" to "food", "book_id" to "b1", "type" to 2)
        val delegate = FlutterAppDelegateProvider.getDelegate(app)
        // Waits for exactly one call of that method on the delegate channel; a second call would
        // make singleOrNull return null, and waitFor would time out.
        fun received(method: String) = TestUsers.waitFor {
            dart.getReceivedCalls(DartSide.APP_DELEGATE_CHANNEL, method).singleOrNull()
        }.arguments

        // route sends the path and the data together as one map.
        delegate.route("/bill", mapOf("id" to "t1"))
        assertEquals(mapOf("path" to "/bill", "data" to mapOf("id" to "t1")), received("route"))
        // Reaches Dart as setIsStartService with the key isStart, names that differ from the
        // Kotlin method.
        delegate.setIsStartAutoService(true)
        assertEquals(mapOf("isStart" to true), received("setIsStartService"))
        // await runs the suspend call off the main thread; Dart then hears
        // notifyUpdateTransaction.
        await { delegate.saveTransaction(TransactionDTO(book = Book("b1"), category = Category("food"), money = "1",
            transactionTemplateType = TransactionTemplateType.EXPEND)) }
        // Only the arrival of the call is checked, not its arguments.
        received("notifyUpdateTransaction")

        // The stand-in does not implement createAndSelectAutoBook: the book is made natively.
        val native = await { delegate.createAndSelectAutoBook("旅行", null) }
        // The book made natively is found in the user's database by the id it returned.
        assertEquals(listOf("旅行"), TestUsers.query(app, userId, "SELECT name FROM book WHERE id=?", native.book.id) { it.getString(0) })
        // From here on, Dart answers with a book and with its categories keyed by type as a
        // string.
        dart.setAnswer(DartSide.APP_DELEGATE_CHANNEL, "createAndSelectAutoBook") { _, result ->
            result.success(mapOf("id" to "d1", "name" to "旅行", "categoryMap" to mapOf("2" to listOf(mapOf("id" to "c1", "name" to "吃饭")))))
        }
        val fromDart = await { delegate.createAndSelectAutoBook("旅行", "b1") }
        assertEquals(Book("d1", "旅行"), fromDart.book)
        // The string key "2" in Dart's answer is read back as the Int key 2.
        assertEquals(listOf("c1"), fromDart.categoryMap.getValue(2).map { it.id })
        // Dart received the name and the id of the book to copy categories from. last() picks this
        // call out of any earlier ones on the same method.
        assertEquals(mapOf("name" to "旅行", "copyCategoryBookId" to "b1"),
            dart.getReceivedCalls(DartSide.APP_DELEGATE_CHANNEL, "createAndSelectAutoBook").last().arguments)
    }
}
