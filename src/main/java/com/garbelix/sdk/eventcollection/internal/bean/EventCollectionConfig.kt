package com.garbelix.sdk.eventcollection.internal.bean

/**
 * Only a holder for Mode; instances carry no state.
 */
class EventCollectionConfig {
    /** Normal: events are written and sent; Close: none are taken. */
    enum class Mode {
        Normal, Close
    }
}
