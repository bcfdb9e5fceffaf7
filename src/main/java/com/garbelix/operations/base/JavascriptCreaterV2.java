/*
 * Supplies JavaScript responses for a web view through the two bridge classes. The static helpers
 * return script text built by those bridges. The nested Uploader, Repayment and Keyboard classes
 * implement the JavascriptCreater callback interfaces. Upload events and repayment results are
 * pushed at once through the bridge's send methods, and those callbacks then return an empty
 * string. Callbacks that return non-empty text hand back bridge-built script for the caller to
 * evaluate. Some interface methods simply return an empty string.
 */
package com.garbelix.operations.base;

import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.operations.web.bridge.GPCJavaScriptCommonBridge;
import com.garbelix.operations.web.bridge.GPCJavaScriptOperationBridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavascriptCreaterV2 {
    private static final String TAG = "JavascriptCreaterV2";

    /**
     * Each static helper returns script text and sends nothing itself; the caller must run the
     * returned string in the web view.
     */
    public static String localHistoryGoBack() {
        return GPCJavaScriptCommonBridge.getGoBackResponserJS();
    }

    public static String webViewScrollToTop() {
        return GPCJavaScriptCommonBridge.getScrollToTopResponserJS();
    }

    public static String disappear() {
        return GPCJavaScriptCommonBridge.getDidDisappearResponserJS();
    }

    public static String newConfirmReply(String reply) {
        return GPCJavaScriptOperationBridge.getConfirmNewReplyResponserJS(reply);
    }

    /**
     * Reports media upload stages to the page as JSON events delivered through the bridge, not as
     * returned script.
     */
    public static class Uploader implements JavascriptCreater.UploadJavascript {

        @Override
        public String checkLimitNum(String callbackID, int size, String supportTaskIds) {
            try {
                JSONObject object = new JSONObject();
                // Splits the comma-separated ids into a JSON array, so "3,7" becomes ["3","7"]; a
                // null supportTaskIds throws here, the error is only logged, and nothing is sent.
                String[] taskIds = supportTaskIds.split(",");
                JSONArray array = new JSONArray();
                if (taskIds != null) {
                    for (String taskId : taskIds) {
                        array.put(taskId);
                    }
                }
                // All three upload events go through the same send method and are told apart by
                // this name field: OnSelected, OnProgress and OnFinished.
                object.put("name", "UploadMedia.OnSelected");
                object.put("taskId", array);
                object.put("size", size);
                GPCJavaScriptOperationBridge.sendUploadMediaOnSelectedResponser(callbackID, object);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
            // The event has already been sent through the bridge, so the empty return leaves the
            // caller no script to run.
            return "";
        }

        @Override
        public String showLoading(String callbackID, String taskID, float progress) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", "UploadMedia.OnProgress");
                object.put("taskId", taskID);
                // Progress is passed as the float received, with no scaling or clamping.
                object.put("progress", progress);
                GPCJavaScriptOperationBridge.sendUploadMediaOnSelectedResponser(callbackID, object);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        public String showResult(String result, String callbackID, String taskID) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", "UploadMedia.OnFinished");
                object.put("taskId", taskID);
                // The result string must itself be JSON; if parsing fails the exception is logged
                // and the finished event is not sent.
                object.put("result", new JSONObject(result));
                GPCJavaScriptOperationBridge.sendUploadMediaOnSelectedResponser(callbackID, object);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        public String prepare(String callbackID, String taskFormList) {
            return "";
        }
    }

    public static class Repayment implements JavascriptCreater.RepaymentJavaScript {
        @Override
        public String paySuccessCallback() {
            // Success and failure are sent directly through the bridge; the empty return means the
            // caller has nothing left to evaluate.
            GPCJavaScriptOperationBridge.sendRepaySuccessResponser();
            return "";
        }

        @Override
        public String payFailedCallback(int payStatus, String desc, int errorCode) {
            GPCJavaScriptOperationBridge.sendRepayFailedResponser(payStatus, desc, errorCode);
            return "";
        }

        @Override
        public String showTSHSingleTaskCallback(String orderId) {
            // Unlike the pay callbacks, this returns bridge-built script text that the caller must
            // run.
            return GPCJavaScriptOperationBridge.getShowTSHSingleTaskCallbackResponser(orderId);
        }

        /**
         * This method and payItemsLoadCallback return an empty string without contacting the
         * bridge.
         */
        @Override
        public String supportTSHSingleTaskCallback(boolean isSupport) {
            return "";
        }

        @Override
        public String onTSHSingleTaskResumeCallback(boolean success) {
            return GPCJavaScriptOperationBridge.getSingleTaskResumedCallbackResponserJS(success);
        }

        @Override
        public String payItemsLoadCallback(int result, JSONArray array, int errorCode) {
            return "";
        }
    }

    public static class Keyboard implements JavascriptCreater.KeyboardJavaScript {

        @Override
        public String displayHeight(int original) {
            // Passes the original height through unchanged; the bridge builds the script around
            // it.
            return GPCJavaScriptCommonBridge.getKeyboardDisplayHeightResponserJS(original);
        }
    }
}
