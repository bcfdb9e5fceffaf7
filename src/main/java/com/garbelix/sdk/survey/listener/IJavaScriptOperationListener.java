/*
 * JavaScriptHandlerImpl calls these on the web view's thread.
 */
package com.garbelix.sdk.survey.listener;

public interface IJavaScriptOperationListener {
    void onCloseWebView();

    void onSurveyQuit();

    void onSurveyComplete();
}
