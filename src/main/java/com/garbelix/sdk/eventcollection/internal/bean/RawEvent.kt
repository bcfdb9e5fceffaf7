package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/** An event as the hubs handle it; the hub puts its prefix before the name. */
open class RawEvent(var name: String, val value: JSONObject)
