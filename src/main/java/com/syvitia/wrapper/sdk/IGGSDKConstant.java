package com.syvitia.wrapper.sdk;

public class IGGSDKConstant {

    /** The store a game's payments go through. */
    public enum PaymentType {
        /**
         * Ordinals follow this order, so reordering changes any value kept or compared by ordinal.
         */
        GOOGLE_PLAY, BAZAAR, HUAWEI, SAMSUNG
    }
}
