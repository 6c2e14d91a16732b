/*
 * Runs suspending work and turns its failures into feedback for the user. Both
 * suspendResultCallback overloads share one error path: a FlutterAppException with code "1" shows
 * the VIP toast, and a FlutterDatabaseInitializationException opens the open-app dialog. Any other
 * exception is written to the log writer and shown as an error toast with its message.
 * checkIsDarkMode picks the toast theme from the bridge's theme setting. The first overload
 * launches on the shared main scope and reports through callbacks, while the second suspends in
 * the caller's coroutine and returns a value.
 */
package com.pelvovel.remember.bookkeeping.analysis.analysis

import android.content.Context
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppException
import com.pelvovel.remember.bookkeeping.helper.OpenAppDialogHelper
import com.pelvovel.remember.bookkeeping.helper.SaveSuccessToastHelper
import com.pelvovel.remember.bookkeeping.repository.FlutterDatabaseInitializationException
import com.pelvovel.remember.bookkeeping.service.RMAutoBookkeepingBridge
import com.pelvovel.remember.bookkeeping.utils.autoBookKeepingLogWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Top-level scope on the main dispatcher, used by the callback overload to launch work from
 * non-suspending callers.
 */
val mainScope: CoroutineScope = MainScope()

// Theme 0 follows the system setting, 1 is light, 2 is dark
private fun checkIsDarkMode(context: Context): Boolean {
    return when (RMAutoBookkeepingBridge.instance.theme) {
        0 -> {
            context.isDarkMode()
        }

        1 -> {
            false
        }

        2 -> {
            true
        }

        else -> {
            // Any unrecognised theme value falls back to light.
            false
        }
    }
}
fun <T> suspendResultCallback(
    context: Context,
    block: suspend () -> T,
    success: (T) -> Unit,
    onError: ((Exception) -> Unit)? = null,
) {
    mainScope.launch {
        try {
            val result = block()
            success(result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Code "1" is the only FlutterAppException code given its own message; every other
            // code takes the generic toast branch.
            if (e is FlutterAppException && e.code == "1") {
                SaveSuccessToastHelper.showErrorToast(
                    context,
                    checkIsDarkMode(context),
                    context.getString(R.string.auto_bookkeeping_toast_vip)
                )
            } else if (e is FlutterDatabaseInitializationException) {
                OpenAppDialogHelper.showOpenAppDialog(
                    context,
                    RMAutoBookkeepingBridge.instance.theme
                )
            } else {
                autoBookKeepingLogWriter?.write(
                    "TaskError",
                    e.message ?: "",
                    "ERROR",
                    e
                )
                SaveSuccessToastHelper.showErrorToast(
                    context,
                    checkIsDarkMode(context),
                    e.message,
                )
            }
            // onError runs after the toast or dialog in every branch, so a caller's handler adds
            // to the feedback rather than replacing it.
            onError?.invoke(e)
        }
    }
}

suspend fun <T> suspendResultCallback(
    context: Context,
    block: suspend () -> T,
    onError: ((Exception) -> T)? = null,
): T? {
    // The result is nullable because a failure with no onError supplied yields null.
    return try {
        block()
    } catch (e: Exception) {
        e.printStackTrace()
        if (e is FlutterAppException && e.code == "1") {
            SaveSuccessToastHelper.showErrorToast(
                context,
                checkIsDarkMode(context),
                context.getString(R.string.auto_bookkeeping_toast_vip)
            )
        } else if (e is FlutterDatabaseInitializationException) {
            OpenAppDialogHelper.showOpenAppDialog(
                context,
                RMAutoBookkeepingBridge.instance.theme
            )
        } else {
            autoBookKeepingLogWriter?.write(
                "TaskError",
                e.message ?: "",
                "ERROR",
                e
            )
            SaveSuccessToastHelper.showErrorToast(
                context,
                checkIsDarkMode(context),
                e.message
            )
        }
        // The catch branch's value is whatever onError returns, which lets a caller substitute a
        // fallback T.
        onError?.invoke(e)
    }
}
