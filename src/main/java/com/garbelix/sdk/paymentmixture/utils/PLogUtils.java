package com.garbelix.sdk.paymentmixture.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK Logging Utility Class
 * <p>
 * This utility class forwards SDK log messages to the registered PLogCallback.
 * It supports multiple log levels (debug, info, warning, error, verbose);
 * nothing is logged while no callback is set.
 */
public class PLogUtils {

    /**
     * Static and not volatile; a callback set on one thread may not be visible at once to logging
     * calls on other threads.
     */
    private static PLogCallback logCallback;

    private PLogUtils() {
        // 工具类，禁止实例化
    }

    /**
     * Passing null turns all logging off.
     */
    public static void setLogCallback(PLogCallback logCallback) {
        PLogUtils.logCallback = logCallback;
    }

    /**
     * Helper method to format message with exception stack trace
     */
    private static String formatMessageWithThrowable(String message, Throwable throwable) {
        // With no throwable the message is passed through unchanged.
        if (throwable == null) {
            return message;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // The full stack trace is appended after a newline, so one log entry can span many lines.
        return message + "\n" + sw.toString();
    }

    /**
     * Debug level logging
     * @param tag Log tag identifying the source
     * @param message Debug message content
     */
    public static void d(String tag, String message) {
       if (logCallback != null) {
           logCallback.onDebug(tag, message);
       }
    }

    /**
     * Debug level logging with exception
     * @param tag Log tag identifying the source
     * @param message Debug message content
     * @param throwable Exception to include in log
     */
    public static void d(String tag, String message, Throwable throwable) {
        if (logCallback != null) {
            // The stack trace is only formatted when a callback is set, so disabled logging costs
            // nothing beyond the null check.
            String formattedMessage = formatMessageWithThrowable(message, throwable);
            logCallback.onDebug(tag, formattedMessage);
        }
    }

    /**
     * Info level logging
     * @param tag Log tag identifying the source
     * @param message Info message content
     */
    public static void i(String tag, String message) {
        if (logCallback != null) {
            logCallback.onInfo(tag, message);
        }
    }

    /**
     * Info level logging with exception
     * @param tag Log tag identifying the source
     * @param message Info message content
     * @param throwable Exception to include in log
     */
    public static void i(String tag, String message, Throwable throwable) {
        if (logCallback != null) {
            String formattedMessage = formatMessageWithThrowable(message, throwable);
            logCallback.onInfo(tag, formattedMessage);
        }
    }

    /**
     * Warning level logging
     * @param tag Log tag identifying the source
     * @param message Warning message content
     */
    public static void w(String tag, String message) {
        if (logCallback != null) {
            logCallback.onWarn(tag, message);
        }
    }

    /**
     * Warning level logging with exception
     * @param tag Log tag identifying the source
     * @param message Warning message content
     * @param throwable Exception to include in log
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (logCallback != null) {
            String formattedMessage = formatMessageWithThrowable(message, throwable);
            logCallback.onWarn(tag, formattedMessage);
        }
    }

    /**
     * Error level logging
     * @param tag Log tag identifying the source
     * @param message Error message content
     */
    public static void e(String tag, String message) {
        if (logCallback != null) {
            logCallback.onError(tag, message);
        }
    }

    /**
     * Error level logging with exception
     * @param tag Log tag identifying the source
     * @param message Error message content
     * @param throwable Exception to include in log
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (logCallback != null) {
            String formattedMessage = formatMessageWithThrowable(message, throwable);
            logCallback.onError(tag, formattedMessage);
        }
    }

    /**
     * Verbose level logging
     * @param tag Log tag identifying the source
     * @param message Verbose message content
     */
    public static void v(String tag, String message) {
        if (logCallback != null) {
            logCallback.onVerbose(tag, message);
        }
    }

    /**
     * Verbose level logging with exception
     * @param tag Log tag identifying the source
     * @param message Verbose message content
     * @param throwable Exception to include in log
     */
    public static void v(String tag, String message, Throwable throwable) {
        if (logCallback != null) {
            String formattedMessage = formatMessageWithThrowable(message, throwable);
            logCallback.onVerbose(tag, formattedMessage);
        }
    }

}
