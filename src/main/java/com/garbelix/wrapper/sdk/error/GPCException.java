/*
 * Error value carrying a string code, a situation code, an optional suggestion and an optional
 * nested GPCException. The constructor is private, so instances come only from the static
 * factories. The code "0" means no error: noneException produces it, and isNone and isOccurred
 * test for it. createException translates a low-level exception into a higher one through a code
 * map, picks the situation from the low-level numeric code, and keeps the original as
 * underlyingException.
 */
package com.garbelix.wrapper.sdk.error;

import java.util.Map;

public class GPCException extends Exception {
    private static final String NO_EXCEPTION_CODE = "0";

    private GPCException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    /**
     * The no-error marker is the code "0" alone; a null code counts as occurred.
     */
    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(this.code);
    }

    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(this.code);
    }

    private String code;

    public String getCode() {
        return code;
    }

    /**
     * Looks one level down only: the nested exception's own code, or "" when there is none.
     */
    public String getBaseErrorCode() {
        if (underlyingException != null) {
            return underlyingException.getCode();
        } else {
            return "";
        }
    }

    private String situation;

    public String getSituation() {
        return situation;
    }

    private String suggestion;

    public String getSuggestion() {
        return suggestion;
    }

    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    private GPCException underlyingException;

    public GPCException getUnderlyingException() {
        return underlyingException;
    }

    public GPCException underlyingException(GPCException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    public String getReadableUniqueCode() {
        return code;
    }

    /**
     * Throws NumberFormatException unless the code is a decimal integer that fits in an int.
     */
    public int getCodeInteger() {
        return Integer.parseInt(code);
    }

    public String printReadableUniqueCode() {
        return getReadableUniqueCode();
    }
    public static GPCException exception(String code, String suggestion, String situation, GPCException underlyingException) {
        GPCException exception = new GPCException(code, situation);
        exception.suggestion(suggestion)
                .underlyingException(underlyingException);
        return exception;
    }

    /**
     * Leaves suggestion and underlyingException null.
     */
    public static GPCException exception(String code, String situation) {
        return new GPCException(code, situation);
    }

    public static GPCException exception(String code) {
        return new GPCException(code, "");
    }

    public static GPCException noneException() {
        GPCException exception = new GPCException(NO_EXCEPTION_CODE,"");
        exception.suggestion("")
                .underlyingException(null);
        return exception;
    }

    /**
     * messageCodeMap must be non-null and the companion code a decimal integer, or this throws.
     * Example: companion code "4000", with the map holding "4000" to "E12", yields code "E12",
     * situation "32" (NETWORK_FAILURE) and the companion nested. An unmapped "6000" yields
     * defaultKey with ACCIDENT.
     */
    public static GPCException createException(GPCException companionException,
                                               Map<String, String> messageCodeMap,
                                               String defaultKey){
        String code = messageCodeMap.get(companionException.getCode());
        if (code == null) {
            code = defaultKey;
        }
        switch (Integer.parseInt(companionException.getCode())) {
            case BusinessErrorCode.SYSTEM_NETWORK_ERROR:
            case BusinessErrorCode.INVALID_REQUEST_URL:
                return exception(code, GPCSituationCodes.NETWORK_FAILURE)
                        .underlyingException(companionException);
            case BusinessErrorCode.REMOTE_SERVICE_ERROR:
                return exception(code, GPCSituationCodes.ACCIDENT)
                        .underlyingException(companionException);
            // Unlisted codes use the mapped code, or defaultKey when unmapped, with
            // SHOULD_INSPECT.
            default:
                return exception(code, GPCSituationCodes.SHOULD_INSPECT)
                        .underlyingException(companionException);
        }
    }

    /**
     * Only 4000, 3000 and 6000 select a distinct situation in createException; the others reach
     * the default branch.
     */
    public static class BusinessErrorCode {
        public final static int UNKONW_ERROR = -1;
        public final static int SYSTEM_NETWORK_ERROR = 4000;
        public final static int REMOTE_DATA_FORMAT_ERROR = 5001;
        public final static int REMOTE_DATA_EMPTY_ERROR = 5000;
        public final static int INVALID_REQUEST_URL = 3000;
        public final static int REMOTE_SERVICE_ERROR = 6000;
        public final static int LOCAL_DATA_INVALID_ERROR = 7000;
    }
}
