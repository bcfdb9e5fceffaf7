package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.bean.GPCEventValue
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.wrapper.util.LogUtils

import org.json.JSONObject

/**
 * Unlike GPCEventCollector, this needs no initialize call and takes importance from the caller
 * rather than a predefined list.
 */
class GPCUnmanagedEventCollector internal constructor(eventHubClient: EventHubClient?) {
    companion object {
        const val TAG = "GPCUnmanagedEventCollector"
    }

    internal var eventHubClient: EventHubClient? = null

    init {
        this.eventHubClient = eventHubClient
    }

    /**
     * The defaults are BASIC importance and NONE escalation.
     */
    fun push(name: String, value: GPCEventValue) {
        push(name, value, GPCEventImportance.BASIC, GPCEventEscalation.NONE)
    }

    fun push(name: String, value: GPCEventValue, importance: GPCEventImportance) {
        push(name, value, importance, GPCEventEscalation.NONE)
    }

    fun push(name: String, value: GPCEventValue, importance: GPCEventImportance, escalation: GPCEventEscalation) {
        deprecatedPush(name, JSONObject(value.serialize()), importance, escalation)
    }

    /**
     * push event with a json object
     * @param name event name
     * @param value event value
     */
    fun deprecatedPush(name: String, value: JSONObject) {
        deprecatedPush(name, value, GPCEventImportance.BASIC, GPCEventEscalation.NONE)
    }

    /**
     * push event with a json object
     * @param name event name
     * @param value event value
     * @param importance priority of event
     */
    fun deprecatedPush(name: String, value: JSONObject, importance: GPCEventImportance) {
        deprecatedPush(name, value, importance, GPCEventEscalation.NONE)
    }

    /**
     * push event with a json object
     * @param name event name
     * @param value event value
     * @param importance priority of event
     * @param escalation escalation level of event
     */
    fun deprecatedPush(name: String, value: JSONObject, importance: GPCEventImportance, escalation: GPCEventEscalation) {
        // Events are sent synchronously on the calling thread.
        val event = GPCEvent(name, value)
        val ep = EventPackage(event)
        ep.importance = importance
        ep.escalation = escalation

        // With a null client the event is dropped, not buffered.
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
