/*
 * A Runnable that sends one event package on whichever thread runs it, logging and dropping the
 * package when there is no client.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.wrapper.util.LogUtils

internal class SendEventTask constructor(private val client: EventHubClient?, private val eventPackage: EventPackage) : Runnable {
    override fun run() {

        // The client is captured at construction, so a client set later is not seen.
        if (client == null) {
            LogUtils.w(GPCEventCollector.TAG, "EventCollection has not inited")
            return
        }

        client?.send(eventPackage)
    }
}
