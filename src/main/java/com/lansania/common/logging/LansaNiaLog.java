/*
 * Filters events by enum order: one is written when its level's ordinal is at least the current
 * level's, so at INFO the DEBUG-level events are dropped and NONE drops everything. Every written
 * event goes through Log.i whatever its level. The level is process-wide and defaults to INFO.
 */
package com.lansania.common.logging;

import android.util.Log;

import java.util.Arrays;

/**
 * The SDK's log: every event goes to logcat under one tag while the level lets it through.
 */
public class LansaNiaLog {
    public static final String TAG = "LansaNia";

    public enum LogLevel {
        DEBUG, INFO, NONE
    }

    /**
     * The common type of the event enums below.
     */
    public interface LogEventType {
        LogLevel getLogLevel();
    }

    public enum SdkLogEvent implements LogEventType {
        CUSTOM(LogLevel.DEBUG), INIT_STARTED(LogLevel.INFO), INIT_FINISHED(LogLevel.INFO), ERROR(LogLevel.INFO);

        private final LogLevel level;

        SdkLogEvent(LogLevel level) {
            this.level = level;
        }

        @Override
        public LogLevel getLogLevel() {
            return level;
        }
    }

    public enum AdapterLogEvent implements LogEventType {
        LOAD_FAILED(LogLevel.INFO), CUSTOM_WITH_THROWABLE(LogLevel.DEBUG);

        private final LogLevel level;

        AdapterLogEvent(LogLevel level) {
            this.level = level;
        }

        @Override
        public LogLevel getLogLevel() {
            return level;
        }
    }

    /**
     * volatile so a level set on one thread reaches log calls on others; setLogLevel ignores null.
     */
    private static volatile LogLevel logLevel = LogLevel.INFO;

    public static void setLogLevel(LogLevel level) {
        if (level != null) {
            logLevel = level;
        }
    }

    public static void log(LogEventType event, Object... args) {
        if (event == null || logLevel == LogLevel.NONE || event.getLogLevel().ordinal() < logLevel.ordinal()) {
            return;
        }
        Throwable throwable = null;
        // A trailing Throwable is handed to logcat for its stack trace and is also printed inside
        // the bracketed argument list of the message.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        String message = event + (args == null || args.length == 0 ? "" : " " + Arrays.toString(args));
        if (throwable != null) {
            Log.i(TAG, message, throwable);
        } else {
            Log.i(TAG, message);
        }
    }
}
