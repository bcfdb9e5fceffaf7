package com.garbelix.operations.utils;

public class Constant {
    public static class ACTIVITY_RESULT_CODE {
        public static final int REQUEST_CODE_ASK_PERMISSIONS = 10002;
        public static final int PICK_UP_SINGLE_AUDIO = 10003;
        public static final int PICK_UP_MULTIPLE_AUDIO = 10004;
        public static final int PHOTO_SELECT_CROP = 10005;
    }

    public static class PhotoUpload {
        public static final int LIMIT_COUNT = 9;
    }

    /**
     * Codes of the files an upload can't send, and the message the page is shown for each.
     */
    public static class Error {
        public static final String FILE_NOT_FOUND = "110001";

        /**
         * Any other code, null included, gets the generic "file error". Calling equals on the
         * constant keeps a null code from throwing.
         */
        public static String getKey(String code) {
            return FILE_NOT_FOUND.equals(code) ? "file not found" : "file error";
        }
    }
}
