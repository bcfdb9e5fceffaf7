package com.garbelix.sdk.eventcollection.bean

/** How much an event's level rises above its importance. */
enum class GPCEventEscalation(val value: Int) {
    /**
     * NONE keeps the importance's level unchanged.
     */
    NONE(0), LEVEL_1(1), LEVEL_2(2)
}
