package com.garbelix.sdk.eventcollection.bean

/** The base level of an event. */
enum class GPCEventImportance(val value: Int) {
    /**
     * Levels start at 1, with BASIC the lowest.
     */
    BASIC(1), IMPORTANT(2), CRUCIAL(3)
}
