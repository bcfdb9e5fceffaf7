package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/** Where event packets are written, and sent on flush. */
interface IStreamService {
    /**
     * Callers write packets, then flush to send them; purgeBuffer empties what the stream holds.
     */
    fun write(packet: EventPacket)
    fun flush()
    fun purgeBuffer()
}
