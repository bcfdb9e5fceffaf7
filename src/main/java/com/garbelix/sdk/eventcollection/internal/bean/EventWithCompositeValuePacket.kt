package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/** An SDK event, whose value carries the context in it. */
class EventWithCompositeValuePacket(context: JSONObject, event: RawEvent, ip: String?, level: Int, gameVersionName: String?) :
    EventPacket(event, context, ip, level, gameVersionName) {
    /**
     * The value is parsed from its own text before context is added, so the event's value object
     * stays unchanged.
     */
    override fun stringify(): String =
        head().put("value", JSONObject(event.value.toString()).put("context", context)).toString()
}
