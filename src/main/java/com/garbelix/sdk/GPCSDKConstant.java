package com.garbelix.sdk;

public class GPCSDKConstant {

    public enum GPCLoginType {
        /**
         * NONE is the login type restored when no session is kept.
         */
        NONE, GUEST
    }

    /** GLOBAL games use the SDK's own domains; SKY_UNION games use the Sky Union ones. */
    public enum GPCFamily {
        GLOBAL, SKY_UNION
    }
}
