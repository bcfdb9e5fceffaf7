package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventValue
import com.garbelix.sdk.eventcollection.bean.GPCPredefinedEvent
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.wrapper.util.LogUtils

import org.json.JSONObject

/**
 * Sends named events, taking importance from the predefined list, on the calling thread.
 */
open class GPCEventCollector internal constructor(eventHubClient: EventHubClient?) {
    companion object {
        const val TAG = "GPCEventCollector"
    }

    internal var eventHubClient: EventHubClient? = null

    private var hasInit = false
    private var predefinedEvents: List<GPCPredefinedEvent>? = null

    init {
        this.eventHubClient = eventHubClient
    }

    /**
     * Sets the predefined events whose importance is applied to pushed events of the same name.
     * Only the first call takes effect.
     * @param predefinedEvents predefined events
     */
    fun initialize(predefinedEvents: List<GPCPredefinedEvent>?) {
        // Later calls are ignored, so the predefined list cannot be replaced once it is set.
        if (!hasInit) {
            LogUtils.d(TAG, "EventCollector initialize")
            this.predefinedEvents = predefinedEvents
            hasInit = true
        }
    }

    /**
     * push event
     * @param name event name
     * @param value event value expressed with key-value pair
     */
    fun push(name: String, value: GPCEventValue) {
        push(name, value, GPCEventEscalation.NONE)
    }

    fun push(name: String, value: GPCEventValue, escalation: GPCEventEscalation) {
        deprecatedPush(name, JSONObject(value.serialize()), escalation)
    }

    /**
     * push event with a json object
     * @param name event name
     * @param value event value
     */
    fun deprecatedPush(name: String, value: JSONObject) {
        deprecatedPush(name, value, GPCEventEscalation.NONE)
    }

    /**
     * push event with a json object
     * @param name event name
     * @param value event value
     * @param escalation escalation level of event
     */
    fun deprecatedPush(name: String, value: JSONObject, escalation: GPCEventEscalation) {
        // Events pushed before initialize are dropped, not queued.
        if (!hasInit) {
            LogUtils.e(TAG, "Have EventCollector initialized yet?")
            return
        }

        val event = GPCEvent(name, value)
        val ep = EventPackage(event)
        ep.escalation = escalation

        // The first predefined entry with a matching name wins. Names with no match keep the
        // package's default importance.
        if (predefinedEvents != null) {
            for (predefinedEvent in predefinedEvents!!) {
                if (predefinedEvent.name == name) {
                    ep.importance = predefinedEvent.importance
                    break
                }
            }
        }

        // The client is checked after the package is built, so with a null client the event is
        // discarded silently except for a log line.
        val client = getClient()
        if (client == null) {
            LogUtils.w(TAG, "EventCollection has not inited")
            return
        }

        client.send(ep)
    }

    private fun getClient(): EventHubClient? {
        return eventHubClient
    }
}
