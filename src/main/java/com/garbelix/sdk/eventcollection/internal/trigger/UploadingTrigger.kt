package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * When a hub sends what it has written: at start (an empty packet), at a packet of level
 * [flushLevel] or more, or once [batchSize] packets wait.
 */
class UploadingTrigger(private val flushLevel: Int = 4, private val batchSize: Int = 20) {
    /**
     * Packets counted since the last flush; only flushed resets it.
     */
    private var waiting = 0

    @Synchronized
    fun shouldFlush(packet: EventPacket): Boolean {
        if (packet is EmptyEventPacket) {
            return true
        }
        // The packet that triggers the flush is counted too: with batchSize 20, the 20th packet
        // returns true.
        waiting++
        return packet.level >= flushLevel || waiting >= batchSize
    }

    @Synchronized
    fun flushed(packet: EventPacket) {
        // The count resets whatever packet is passed.
        waiting = 0
    }
}
