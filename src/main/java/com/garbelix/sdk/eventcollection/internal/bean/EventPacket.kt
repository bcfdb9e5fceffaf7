package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event ready for the stream: the event, its level and the context it happened in.
 */
abstract class EventPacket(
    val event: RawEvent,
    protected val context: JSONObject = JSONObject(),
    protected val ip: String? = null,
    val level: Int = 0,
    protected val gameVersionName: String? = null
) {
    abstract fun stringify(): String

    /**
     * A null ip or game version becomes "", and time is read at each stringify, not when the
     * packet is made.
     */
    protected fun head(): JSONObject = JSONObject()
        .put("name", event.name)
        .put("level", level)
        .put("ip", ip ?: "")
        .put("game_version", gameVersionName ?: "")
        .put("time", System.currentTimeMillis())
}
