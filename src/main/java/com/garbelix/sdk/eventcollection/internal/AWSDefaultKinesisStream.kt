/*
 * Adapts the hubs' stream interface to a Kinesis wrapper built from the default stream config.
 * Each packet goes in as its JSON text under the configured stream name, and flush and purge pass
 * straight through to the wrapper.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.wrapper.sdk.eventcollection.AWSKinesisWrapper

/** The event stream on Kinesis: packets are kept on disk and sent on flush. */
class AWSDefaultKinesisStream(private val config: DefaultStreamConfig) : IStreamService {
    private val kinesis = AWSKinesisWrapper(config.accessKeyId, config.secretKey, config.region, config.endpoint, config.directory)

    override fun write(packet: EventPacket) {
        kinesis.write(packet.stringify(), config.streamName)
    }

    override fun flush() {
        kinesis.flush()
    }

    override fun purgeBuffer() {
        kinesis.purgeBuffer()
    }
}
