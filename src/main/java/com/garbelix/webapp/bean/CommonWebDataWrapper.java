/*
 * Serializable holder that CommonWebAppController.open puts into an Intent as one extra and that
 * the controller's onCreate reads back, copying the button ids, colour and payload into the base
 * screen's own extras. The setters take any value without checks. An unset button id stays 0 and
 * an unset string or payload stays null, and only the payload is skipped when null.
 */
package com.garbelix.webapp.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a common web panel shows: the page's URL, the app it belongs to, where it was opened from,
 * its header (button icons, colour) and the payload for the page.
 */
public class CommonWebDataWrapper implements Serializable {
    public static final String SOURCE_NOTIFICATION = "notification";
    public static final String SOURCE_GAME = "game";

    private String appName;
    private String openSource;
    private int backBtnResourceId;
    private int closeBtnResourceId;
    private String headerBarBackgroundColor;
    private String url;
    /**
     * Typed as HashMap, which is Serializable, so the whole wrapper stays serializable and the map
     * can go straight into Intent.putExtra.
     */
    private HashMap<String, String> payload;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOpenSource() {
        return openSource;
    }

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public int getBackBtnResourceId() {
        return backBtnResourceId;
    }

    public void setBackBtnResourceId(int backBtnResourceId) {
        this.backBtnResourceId = backBtnResourceId;
    }

    public int getCloseBtnResourceId() {
        return closeBtnResourceId;
    }

    public void setCloseBtnResourceId(int closeBtnResourceId) {
        this.closeBtnResourceId = closeBtnResourceId;
    }

    public String getHeaderBarBackgroundColor() {
        return headerBarBackgroundColor;
    }

    public void setHeaderBarBackgroundColor(String headerBarBackgroundColor) {
        this.headerBarBackgroundColor = headerBarBackgroundColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getPayload() {
        return payload;
    }

    public void setPayload(HashMap<String, String> payload) {
        this.payload = payload;
    }
}
