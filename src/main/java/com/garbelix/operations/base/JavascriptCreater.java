package com.garbelix.operations.base;

import org.json.JSONArray;

/**
 * The scripts a web panel sends its page. They go through the page's bridge (the V2 forms); the
 * page's bridge meta, once read, is kept here.
 */
public class JavascriptCreater {
    private String[] metaBridge;

    public interface UploadJavascript {
        String checkLimitNum(String callbackID, int size, String supportTaskIds);

        String showLoading(String callbackID, String taskID, float progress);

        String showResult(String result, String callbackID, String taskID);

        String prepare(String callbackID, String taskFormList);
    }

    public interface RepaymentJavaScript {
        String paySuccessCallback();

        String payFailedCallback(int payStatus, String desc, int errorCode);

        String showTSHSingleTaskCallback(String orderId);

        String supportTSHSingleTaskCallback(boolean isSupport);

        String onTSHSingleTaskResumeCallback(boolean success);

        String payItemsLoadCallback(int result, JSONArray array, int errorCode);
    }

    public interface KeyboardJavaScript {
        String displayHeight(int original);
    }

    public class UploadImg extends JavascriptCreaterV2.Uploader {
    }

    public class UploadMedia extends JavascriptCreaterV2.Uploader {
    }

    public class Keyboard extends JavascriptCreaterV2.Keyboard {
    }

    public class Repayment extends JavascriptCreaterV2.Repayment {
    }

    public void setMetaBridge(String[] metaBridge) {
        this.metaBridge = metaBridge;
    }

    public String webViewScrollToTop() {
        return JavascriptCreaterV2.webViewScrollToTop();
    }

    public String localHistoryGoBack() {
        return JavascriptCreaterV2.localHistoryGoBack();
    }

    public String newConfirmReply(String reply) {
        return JavascriptCreaterV2.newConfirmReply(reply);
    }

    public String disappear() {
        return JavascriptCreaterV2.disappear();
    }
}
