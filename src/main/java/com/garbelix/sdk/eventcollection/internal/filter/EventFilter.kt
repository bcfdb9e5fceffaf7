package com.garbelix.sdk.eventcollection.internal.filter

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/** Keeps out the packets a hub should not send. */
interface EventFilter {
    /**
     * Returning false keeps the packet from being sent.
     */
    fun isAcceptable(packet: EventPacket): Boolean
}
