package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/** No event: asks a hub whether what it holds should go out now. */
class EmptyEventPacket : EventPacket(RawEvent("", JSONObject())) {
    /**
     * UploadingTrigger returns true for it without counting it as waiting.
     */
    override fun stringify(): String = "{}"
}
