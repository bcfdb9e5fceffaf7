package com.garbelix.wrapper.sdk;

public class GPCSDKConstant {
    /**
     * LEGACY reads no hardware ids.
     */
    public enum DeviceIdStrategy {
        /**
         * The alternative to LEGACY, which is described as reading no hardware ids.
         */
        DEFAULT,
        LEGACY
    }
}
