package com.garbelix.tsh.bean;

/**
 * The ticket panel's header: drawable ids of its back and exit buttons and its colour (null for
 * the SDK's own).
 */
public class TSHybridAppearance {
    /**
     * Integer, not int, so that null means unset. The int setters can set a value but never clear
     * it.
     */
    private Integer backBtnIcon;
    private Integer exitBtnIcon;
    private String headerBackgroundColor;

    public Integer getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public Integer getExitBtnIcon() {
        return exitBtnIcon;
    }

    public void setExitBtnIcon(int exitBtnIcon) {
        this.exitBtnIcon = exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    /**
     * The text is not checked here and goes to the panel unchanged.
     */
    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
