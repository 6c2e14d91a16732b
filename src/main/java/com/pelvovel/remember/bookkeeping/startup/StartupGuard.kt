/*
 * Tracks app startup from activity creation until the Dart side reports readiness, and offers a
 * diagnostics archive if that takes too long. start() opens a session with its own recorder and
 * schedules a 15-second timeout. Lifecycle callbacks keep the session's activity and resumed flag
 * current, and Dart calls arrive through the bound MethodChannel and become recorded events. If
 * the timeout fires while still monitoring, a snapshot and logcat are captured, and a dialog
 * appears once a resumed activity exists; sharing builds an archive and opens a chooser. Shared
 * fields change only under lock, and recorder I/O runs on one background thread in submission
 * order.
 */
package com.pelvovel.remember.bookkeeping.startup

import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.pelvovel.remember.bookkeeping.R
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object StartupGuard {
    /**
     * The Dart side must open a channel with this exact name for its calls to reach
     * handleMethodCall.
     */
    const val CHANNEL_NAME = "com.pelvovel.remember.bookkeeping/startup_guard"

    private const val STARTUP_TIMEOUT_SECONDS = 15L
    /**
     * Character cap (32768) applied with take() to stage, state and failure details, so one
     * oversized Dart string cannot bloat a single record.
     */
    private const val MAX_CHANNEL_FIELD_LENGTH = 32 * 1024

    private val lock = Any()
    /**
     * Used to move dialog and share work from the executor back onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One daemon thread runs every recorder write and the timeout check, so events are written in
     * the order they were submitted, and the thread never keeps the process alive.
     */
    private val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "startup-diagnostics").apply {
                isDaemon = true
            }
        }

    private var application: Application? = null
    private var currentSession: StartupSession? = null
    private var boundChannel: MethodChannel? = null
    /**
     * Captured once in initialize and handed to each new session's recorder.
     */
    private var processStartedAtElapsedRealtime = 0L

    /**
     * Identity is the id field: delayed callbacks compare ids so that they ignore a session that
     * has since been replaced.
     */
    private data class StartupSession(
        val id: String,
        val recorder: StartupDiagnosticRecorder,
        var activity: WeakReference<FragmentActivity>,
        var state: StartupState = StartupState.MONITORING,
        var isResumed: Boolean = false,
        var dialogShown: Boolean = false,
        var lastStage: String,
        var timeoutTask: ScheduledFuture<*>? = null,
    )

    /**
     * MONITORING moves to READY or TIMED_OUT. TIMED_OUT moves to DISMISSED (continue) or SHARING.
     * SHARING ends in DISMISSED whether the chooser opens or fails.
     */
    private enum class StartupState {
        MONITORING,
        READY,
        TIMED_OUT,
        SHARING,
        DISMISSED,
    }

    fun initialize(application: Application) {
        synchronized(lock) {
            // Only the first call takes effect, so a later call cannot reset the recorded process
            // start time.
            if (this.application != null) return
            this.application = application
            processStartedAtElapsedRealtime = SystemClock.elapsedRealtime()
        }
        // Queued before any session task can be submitted, so the old directory is removed before
        // later recorder work runs on the same thread.
        executor.execute {
            File(application.cacheDir, "startup-diagnostics").deleteRecursively()
        }
    }

    fun start(activity: FragmentActivity) {
        // Without a prior initialize, no session is created and startup goes unmonitored.
        val application = synchronized(lock) { application } ?: return
        val startedAtWallClockMillis = System.currentTimeMillis()
        val startedAtElapsedRealtime = SystemClock.elapsedRealtime()
        // Joins the two clocks, e.g. 1000 and 250 give "1000-250". This is what stale timeouts and
        // dialog callbacks are checked against.
        val sessionId = "$startedAtWallClockMillis-$startedAtElapsedRealtime"
        val recorder = StartupDiagnosticRecorder(
            application = application,
            sessionId = sessionId,
            startedAtWallClock = startedAtWallClockMillis,
            startedAtElapsedRealtime = startedAtElapsedRealtime,
        )
        val session = StartupSession(
            id = sessionId,
            recorder = recorder,
            activity = WeakReference(activity),
            lastStage = "activity.onCreate.begin",
        )
        synchronized(lock) {
            // cancel(false) does not interrupt a timeout that is already running. If the old
            // handleTimeout does run, its id no longer matches and it returns.
            currentSession?.timeoutTask?.cancel(false)
            currentSession = session
            session.timeoutTask = executor.schedule(
                { handleTimeout(sessionId) },
                STARTUP_TIMEOUT_SECONDS,
                TimeUnit.SECONDS,
            )
        }
        // Runs on the executor, so record calls submitted afterwards queue behind the recorder's
        // initialization.
        executor.execute {
            recorder.initialize(processStartedAtElapsedRealtime)
            recorder.record(source = "android", stage = "activity.onCreate", state = "begin")
        }
    }

    fun markNative(stage: String, state: String) {
        recordEvent(source = "android", stage = stage, state = state, details = null)
    }

    fun onActivityResumed(activity: FragmentActivity) {
        synchronized(lock) {
            val session = currentSession ?: return
            session.activity = WeakReference(activity)
            session.isResumed = true
        }
        // Shows the timeout dialog if it was held back because no resumed activity existed when
        // the timeout fired.
        showTimeoutIfPossible()
    }

    fun onActivityPaused(activity: FragmentActivity) {
        synchronized(lock) {
            val session = currentSession ?: return
            // A late pause from an older activity, arriving after a newer one resumed, must not
            // clear the newer one's resumed flag.
            if (session.activity.get() === activity) {
                session.isResumed = false
            }
        }
    }

    fun detach(activity: FragmentActivity) {
        synchronized(lock) {
            val session = currentSession ?: return
            if (session.activity.get() === activity) {
                // The session keeps running; only its activity reference is dropped, so no dialog
                // targets a destroyed activity.
                session.activity.clear()
                session.isResumed = false
            }
        }
    }

    fun bind(channel: MethodChannel) {
        synchronized(lock) {
            // Detaches the previous channel so that only the newest channel delivers calls here.
            boundChannel?.setMethodCallHandler(null)
            boundChannel = channel
        }
        channel.setMethodCallHandler { call, result ->
            handleMethodCall(call, result)
        }
    }

    fun unbind(channel: MethodChannel) {
        synchronized(lock) {
            // A channel that was already replaced is left untouched.
            if (boundChannel === channel) {
                channel.setMethodCallHandler(null)
                boundChannel = null
            }
        }
    }

    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startup.mark" -> {
                // Missing arguments become empty strings rather than failing the call.
                val stage = call.argument<String>("stage").orEmpty()
                val state = call.argument<String>("state").orEmpty()
                recordEvent(source = "dart", stage = stage, state = state, details = null)
                result.success(null)
            }

            "startup.ready" -> {
                val screen = call.argument<String>("screen").orEmpty()
                markReady(screen)
                result.success(null)
            }

            "startup.failure" -> {
                val errorType = call.argument<String>("errorType").orEmpty()
                val message = call.argument<String>("message").orEmpty()
                val stackTrace = call.argument<String>("stackTrace").orEmpty()
                val stage = call.argument<String>("stage").orEmpty()
                // Combines type, message and trace, e.g. "StateError: bad\n<trace>", then caps the
                // total length.
                recordEvent(
                    source = "dart",
                    stage = stage,
                    state = "failure",
                    details = "$errorType: $message\n$stackTrace".take(MAX_CHANNEL_FIELD_LENGTH),
                )
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    private fun recordEvent(source: String, stage: String, state: String, details: String?) {
        val safeStage = stage.take(MAX_CHANNEL_FIELD_LENGTH)
        val safeState = state.take(MAX_CHANNEL_FIELD_LENGTH)
        // With no current session the event is dropped. Otherwise lastStage becomes "stage.state",
        // e.g. "db.open" and "begin" give "db.open.begin", which later labels the timeout
        // snapshot.
        val session = synchronized(lock) {
            val current = currentSession ?: return
            current.lastStage = "$safeStage.$safeState"
            current
        }
        executor.execute {
            // Recorder failures are swallowed so that one bad write cannot stop later executor
            // tasks.
            runCatching {
                session.recorder.record(source, safeStage, safeState, details)
            }
        }
    }

    private fun markReady(screen: String) {
        // In MONITORING, the timeout is cancelled and the session becomes READY. TIMED_OUT or
        // SHARING keep their state but still record a late ready. READY and DISMISSED return
        // without recording anything.
        val (session, wasTimedOut) = synchronized(lock) {
            val current = currentSession ?: return
            when (current.state) {
                StartupState.MONITORING -> {
                    current.state = StartupState.READY
                    current.timeoutTask?.cancel(false)
                    current to false
                }
                StartupState.TIMED_OUT, StartupState.SHARING -> current to true
                else -> return
            }.also {
                // lastStage is updated in both accepted cases.
                it.first.lastStage = "home.ready"
            }
        }
        executor.execute {
            runCatching {
                session.recorder.record(
                    source = "dart",
                    stage = "home.ready",
                    state = if (wasTimedOut) "ready_after_timeout" else "ready",
                    details = "screen=${screen.take(128)}",
                )
                // Diagnostics are only kept when startup exceeded the timeout.
                if (!wasTimedOut) {
                    session.recorder.deleteSessionDirectory()
                }
            }
        }
    }

    /**
     * Runs on the executor thread. It acts only if the same session is still current and still
     * monitoring, so a ready call that won the race makes it a no-op.
     */
    private fun handleTimeout(sessionId: String) {
        val session = synchronized(lock) {
            val current = currentSession
            if (current == null ||
                current.id != sessionId ||
                current.state != StartupState.MONITORING
            ) {
                return
            }
            current.state = StartupState.TIMED_OUT
            current
        }
        // Each capture step is wrapped on its own, so a failed snapshot still lets logcat be
        // captured, and each failure is itself recorded as an event.
        runCatching {
            session.recorder.record(source = "android", stage = "startup.timeout", state = "timeout")
        }
        runCatching {
            session.recorder.captureTimeoutSnapshot(session.lastStage)
        }.onFailure { error ->
            runCatching {
                session.recorder.record(
                    source = "android",
                    stage = "startup.snapshot",
                    state = "failure",
                    details = "${error.javaClass.name}: ${error.message}",
                )
            }
        }
        runCatching {
            session.recorder.captureCurrentProcessLogcat()
        }.onFailure { error ->
            runCatching {
                session.recorder.record(
                    source = "android",
                    stage = "startup.logcat",
                    state = "failure",
                    details = "${error.javaClass.name}: ${error.message}",
                )
            }
        }
        // The dialog needs the main thread. If no resumed activity exists yet, onActivityResumed
        // retries.
        mainHandler.post {
            showTimeoutIfPossible()
        }
    }

    private fun showTimeoutIfPossible() {
        val (session, activity) = synchronized(lock) {
            val current = currentSession ?: return
            // Requires a timed-out session, a resumed activity and no dialog shown yet. A cleared
            // activity reference also returns early.
            if (current.state != StartupState.TIMED_OUT || !current.isResumed || current.dialogShown) {
                return
            }
            current to (current.activity.get() ?: return)
        }
        val shown = StartupTimeoutDialog.show(
            activity = activity,
            onContinue = { continueWaiting(session.id) },
            onShare = { generateAndShare(session.id, activity) },
        )
        // A false result leaves dialogShown unset, so the next resume tries again.
        if (shown) {
            synchronized(lock) {
                // Marks the dialog as shown only if the same session is still current.
                currentSession?.takeIf { it.id == session.id }?.dialogShown = true
            }
        }
    }

    private fun continueWaiting(sessionId: String) {
        val session = synchronized(lock) {
            val current = currentSession ?: return
            // Repeated taps, or a tap after sharing began, are ignored because the state is no
            // longer TIMED_OUT.
            if (current.id != sessionId || current.state != StartupState.TIMED_OUT) return
            current.state = StartupState.DISMISSED
            current
        }
        executor.execute {
            runCatching {
                session.recorder.record(source = "android", stage = "startup.dialog", state = "continue")
            }
        }
    }

    private fun generateAndShare(sessionId: String, activity: FragmentActivity) {
        val session = synchronized(lock) {
            val current = currentSession ?: return
            // Moving to SHARING here blocks a second share or a continue while the archive is
            // being built.
            if (current.id != sessionId || current.state != StartupState.TIMED_OUT) return
            current.state = StartupState.SHARING
            current
        }
        Toast.makeText(
            activity,
            R.string.startup_diagnostics_generating,
            Toast.LENGTH_SHORT,
        ).show()
        executor.execute {
            // The share-begin event is queued ahead of building the archive, and any exception
            // from either call ends up in archiveResult.
            val archiveResult = runCatching {
                session.recorder.record(source = "android", stage = "startup.share", state = "begin")
                session.recorder.buildArchive()
            }
            // Starting the chooser and showing toasts happen back on the main thread.
            mainHandler.post {
                archiveResult
                    .onSuccess { archive -> shareArchive(session, activity, archive) }
                    .onFailure { error -> handleShareFailure(session, activity, error) }
            }
        }
    }

    private fun shareArchive(
        session: StartupSession,
        activity: FragmentActivity,
        archive: File,
    ) {
        val shareResult = runCatching {
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws and the share-failure path runs.
            val uri = FileProvider.getUriForFile(
                activity,
                "com.pelvovel.remember.bookkeeping.startup_diagnostics.fileprovider",
                archive,
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/zip"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Setting ClipData alongside FLAG_GRANT_READ_URI_PERMISSION lets the read grant
                // reach the app picked through the chooser.
                clipData = ClipData.newRawUri(archive.name, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    activity.getString(R.string.startup_diagnostics_share_chooser),
                ),
            )
        }
        shareResult
            .onSuccess {
                synchronized(lock) {
                    // Opening the chooser counts as done: the session becomes DISMISSED and no
                    // dialog appears again.
                    currentSession?.takeIf { it.id == session.id }?.state = StartupState.DISMISSED
                }
                executor.execute {
                    runCatching {
                        session.recorder.record(
                            source = "android",
                            stage = "startup.share",
                            state = "opened",
                        )
                    }
                }
            }
            .onFailure { error ->
                handleShareFailure(session, activity, error)
            }
    }

    private fun handleShareFailure(
        session: StartupSession,
        activity: FragmentActivity,
        error: Throwable?,
    ) {
        synchronized(lock) {
            // A failure also ends in DISMISSED, so this session does not offer sharing again.
            currentSession?.takeIf { it.id == session.id }?.state = StartupState.DISMISSED
        }
        executor.execute {
            runCatching {
                session.recorder.record(
                    source = "android",
                    stage = "startup.share",
                    state = "failure",
                    details = "${error?.javaClass?.name}: ${error?.message}",
                )
            }
        }
        // The activity may have finished while the archive was being built, so the toast is shown
        // only on a live activity.
        if (!activity.isFinishing && !activity.isDestroyed) {
            Toast.makeText(
                activity,
                R.string.startup_diagnostics_share_failed,
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
