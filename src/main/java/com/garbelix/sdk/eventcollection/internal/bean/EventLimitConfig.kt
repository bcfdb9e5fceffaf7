package com.garbelix.sdk.eventcollection.internal.bean

/** Whether the device event is the detailed one (isSDKDetail 1) or the plain one (0). */
open class EventLimitConfig(val isSDKDetail: Int) {
    /**
     * Only 0 and 1 pass; any other value, such as 2 or -1, is invalid.
     */
    fun isSDKDetailValid(): Boolean = isSDKDetail == 0 || isSDKDetail == 1
}
