/*
 * Wraps free-text log messages as events named "_.log" that carry a "message" field, and hands
 * them to a shared executor for sending. Each level method builds a package, sets a fixed pair of
 * importance and escalation, then queues it. The client is read when the task is queued and is
 * passed into the task, which drops the event if the client is null.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.EventCollectionExcutor
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient

import org.json.JSONObject

open class GPCLogCollector internal constructor(eventHubClient: EventHubClient?) {
    internal var eventHubClient: EventHubClient? = null

    init {
        this.eventHubClient = eventHubClient
    }

    companion object {
        const val TAG = "GPCLogCollector"
        const val LOG_EVENT_NAME = "_.log"
    }

    /**
     * Debug and info both use BASIC importance and differ only in escalation, LEVEL_1 versus
     * LEVEL_2.
     */
    fun debug(message: String?) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.BASIC
        ep.escalation = GPCEventEscalation.LEVEL_1
        send(ep)
    }

    fun info(message: String?) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.BASIC
        ep.escalation = GPCEventEscalation.LEVEL_2
        send(ep)
    }

    fun warn(message: String?) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.IMPORTANT
        ep.escalation = GPCEventEscalation.NONE
        send(ep)
    }

    fun error(message: String?) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.IMPORTANT
        ep.escalation = GPCEventEscalation.LEVEL_1
        send(ep)
    }

    /**
     * Fatal alone uses CRUCIAL; like warn, it sets escalation NONE.
     */
    fun fatal(message: String?) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.CRUCIAL
        ep.escalation = GPCEventEscalation.NONE
        send(ep)
    }

    private fun send(eventPackage: EventPackage) {
        val client = getClient()
        // The send runs on the executor, not on the calling thread, and the null-client check
        // happens inside the task.
        EventCollectionExcutor.instance().execute(SendEventTask(client, eventPackage))
    }

    private fun createEventPackage(message: String?): EventPackage {
        val json = JSONObject()
        // With org.json, putting a null message removes the key, so the event then carries an
        // empty object.
        json.put("message", message)

        val event = GPCEvent(LOG_EVENT_NAME, json)
        return EventPackage(event)
    }

    private fun getClient(): EventHubClient? {
        return eventHubClient
    }
}
