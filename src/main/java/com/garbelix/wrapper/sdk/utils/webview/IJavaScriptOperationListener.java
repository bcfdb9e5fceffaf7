package com.garbelix.wrapper.sdk.utils.webview;

/**
 * What a web page asks of the screen that shows it.
 */
public interface IJavaScriptOperationListener {
    void onSetTitle(String title);

    void onClose();

    void onSetNavBarBackGround(String color);

    void setNavBarButtonStyle(String style);

    void setTitleColor(String color);

    /**
     * true hides the button. The page sends this as the parameter "hidden".
     */
    void setNavBarBackButton(boolean isHidden);

    void setNavBarCloseButton(boolean isHidden);
}
