package com.garbelix.operations.web.bridge;

/**
 * What a web panel lets its page's bridges do to it.
 */
public interface GPCJavaScriptUIBehaviour {
    String getModuleName();

    void turnTo(String moduleName, int isImmediate);

    void pickupMedia(int maximum, String identifier, String configuration);

    void onProgress(int progress);

    void openRepaymentDialog(String url);

    void onRepay(String productId);

    void onQueryProducts();

    /**
     * Panels that can't open a ticket task of their own keep this answer.
     */
    default boolean supportTSHTask() {
        return false;
    }

    /**
     * The common bridge passes false when the page leaves "hidden" out.
     */
    void setHomePageHidden(boolean hidden);

    void setTitle(String title);

    void setTitleColor(String color);

    void setNavBarBackground(String color);

    void setNavBarCloseButton(boolean hidden);

    void setRippleColor(String color);

    void setNavBarBackButton(boolean hidden);

    void setNavBarButtonStyle(String style);

    /**
     * Enabled goes with a pending page call that the common bridge answers when the close button
     * is clicked.
     */
    void setCloseButtonDefaultBehaviour(boolean enabled);

    void showWebErrorPage();

    void clearHistory();

    void closeView();

    void goBack();
}
