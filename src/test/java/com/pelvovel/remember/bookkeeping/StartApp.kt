/*
 * Starts the application and MainActivity under Robolectric and prints a trace: whether the
 * Application singleton is the created instance, which plug-ins are attached to the Flutter
 * engine, and which channels have Android handlers. System properties then steer the run. wait
 * keeps idling the main looper for that many seconds, and method together with channel sends one
 * call through the engine's dartSide and prints the reply. At the end it prints the calls the app
 * made toward Dart and takes the activity through pause, stop and destroy.
 */
package com.pelvovel.remember.bookkeeping

import android.os.Looper.getMainLooper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app as Android would, under Robolectric, and prints what runs. Not part of the normal
 * test run (its name matches none of surefire's test patterns); from the root:
 *
 *     mvn -B -o -q verify -Dtest=StartApp
 *
 * -Dchannel=<name> -Dmethod=<method> [-Dargs=<JSON>] then sends the running app that channel call
 * as its Dart side would and prints the answer (a name without '/' gets the app's prefix);
 * -Dwait=<seconds> first keeps the app running (its main Looper) that long.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Robolectric's log goes to stdout so that it interleaves with the printed trace.
        ShadowLog.stream = System.out
        val application = RuntimeEnvironment.getApplication()
        // true only when InitApplication's singleton is the same instance Robolectric created.
        println("app: ${application.javaClass.name} created, onCreate ran (getInstance: ${InitApplication.getInstance() === application})")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val engine = activity.flutterEngine!!
        println("app: ${activity.javaClass.name} created, started, resumed")
        // The engine's private plugins map is read by reflection; its keys are plug-in classes,
        // printed by name.
        println("app: plug-ins attached to the engine: ${privateMap(engine.plugins, "plugins").keys.map { (it as Class<*>).name }}")
        println("app: channels the Android side answers: ${privateMap(engine.dartExecutor, "handlers").keys}")
        // Runs the work posted during startup before anything more is printed or sent.
        idle()

        // In seconds. When absent it is 0, and a value that is not a number throws
        // NumberFormatException.
        val wait = System.getProperty("wait")?.toLong() ?: 0
        if (wait > 0) {
            println("app: running ${wait}s")
            val end = System.currentTimeMillis() + wait * 1000
            // Idles every 100 ms, so delayed posts run close to their due time while real time
            // passes.
            while (System.currentTimeMillis() < end) {
                idle()
                Thread.sleep(100)
            }
        }
        // Only the most recent dialog is reported.
        ShadowAlertDialog.getLatestAlertDialog()?.let {
            println("app: dialog shown: ${shadowOf(it).title} / ${shadowOf(it).message}")
        }

        val method = System.getProperty("method")
        if (method != null) {
            val name = System.getProperty("channel") ?: error("-Dchannel= is missing")
            // A bare name such as main_plugin becomes
            // com.pelvovel.remember.bookkeeping/main_plugin; a name that contains '/' is used as
            // it is.
            val channel = if ('/' in name) name else "com.pelvovel.remember.bookkeeping/$name"
            // Wrapping the value in [ ] lets any JSON value parse, bare ones included. -Dargs=7
            // gives 7, and -Dargs={"a":[1]} gives a map of a to the list [1].
            val arguments = System.getProperty("args")?.let { fromJson(JSONArray("[$it]").get(0)) }
            println("dart → app: $channel / $method($arguments)")
            engine.dartSide.invokeMethod(channel, method, arguments, object : MethodChannel.Result {
                override fun success(result: Any?) = println("app → dart: success($result)")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("app → dart: error($errorCode, $errorMessage, $errorDetails)")
                override fun notImplemented() = println("app → dart: notImplemented")
            })
            // Lets the handler reply before the trace moves on; a reply posted after this idle is
            // not printed.
            idle()
        }
        println("app: calls the Android side made of Dart: ${engine.dartSide.receivedCalls}")
        // The full lifecycle, so the pause, stop and destroy code also runs and logs.
        controller.pause().stop().destroy()
        println("app: ${activity.javaClass.simpleName} paused, stopped, destroyed")
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * An unchecked cast: it throws ClassCastException if the field does not hold a Map.
     */
    private fun privateMap(owner: Any, field: String): Map<*, *> =
        owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(owner) as Map<*, *>

    /**
     * Recursively turns org.json values into Kotlin maps and lists, so the channel receives
     * standard types; JSONObject.NULL becomes null.
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        else -> value
    }
}
