/*
 * Plays a 60 ms haptic pulse through the system Vibrator. On API 26 and later it uses a one-shot
 * VibrationEffect at the default amplitude; older versions use the duration-only vibrate(long)
 * call.
 */
package com.pelvovel.remember.bookkeeping.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Short vibrations that tell the user an input was refused.
 */
object VibrateHelp {

    /**
     * Pulse length in milliseconds, used by both API paths.
     */
    private const val SIMPLE_MILLIS = 60L

    /**
     * One short vibration; a device without a vibrator does nothing.
     */
    fun vSimple(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(SIMPLE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(SIMPLE_MILLIS)
        }
    }
}
