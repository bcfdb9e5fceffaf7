package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/** A game event, with its context beside its value. */
class SingleEventPacket(context: JSONObject, event: RawEvent, ip: String?, level: Int, gameVersionName: String?) :
    EventPacket(event, context, ip, level, gameVersionName) {
    /**
     * Context sits beside value here, and event.value is put in as it is, not copied.
     */
    override fun stringify(): String = head().put("value", event.value).put("context", context).toString()
}
