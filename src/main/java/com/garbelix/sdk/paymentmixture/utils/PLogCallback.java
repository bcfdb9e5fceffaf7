package com.garbelix.sdk.paymentmixture.utils;

/**
 * Log callback interface
 * <p>
 * This interface defines the contract for logging operations in the payment mixture system.
 * It provides methods for different log levels (debug, info, warning, error, verbose)
 * and allows implementers to provide custom logging behavior.
 */
public interface PLogCallback {

    /**
     * Called for debug level log messages
     * @param tag Log tag identifying the source
     * @param message Log message content
     */
    void onDebug(String tag, String message);

    /**
     * Called for info level log messages
     * @param tag Log tag identifying the source
     * @param message Log message content
     */
    void onInfo(String tag, String message);

    /**
     * Called for warning level log messages
     * @param tag Log tag identifying the source
     * @param message Log message content
     */
    void onWarn(String tag, String message);

    /**
     * Called for error level log messages
     * @param tag Log tag identifying the source
     * @param message Log message content
     */
    void onError(String tag, String message);

    /**
     * Called for verbose level log messages
     * @param tag Log tag identifying the source
     * @param message Log message content
     */
    void onVerbose(String tag, String message);
}
