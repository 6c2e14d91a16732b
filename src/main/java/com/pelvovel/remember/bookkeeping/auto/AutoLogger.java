/*
 * Lets the recognition code switch logging on or off and report info messages and errors that may
 * carry a cause.
 */
package com.pelvovel.remember.bookkeeping.auto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Log sink of the recognition path; the service supplies it through createLogger().
 * Declared in Java so that Kotlin callers read isOpenLog both as a property and as a call.
 */
public interface AutoLogger {

    boolean isOpenLog();

    void setOpenLog(boolean isOpenLog);

    void info(@NonNull String message);

    void error(@NonNull String message, @Nullable Throwable e);
}
