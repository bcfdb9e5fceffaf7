package com.garbelix.operations.service.bean;

/**
 * Where the customer service sends the player: the module to open and how (0: in place of the
 * current page).
 */
public class GotoForwardResult {
    private final String type;
    /**
     * 0 when the answer had no mode.
     */
    private final int mode;

    public GotoForwardResult(String type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }
}
