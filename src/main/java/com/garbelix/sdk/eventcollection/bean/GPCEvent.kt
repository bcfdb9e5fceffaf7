package com.garbelix.sdk.eventcollection.bean

import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/** An event that the game pushes: a name and its value. */
class GPCEvent(name: String, value: JSONObject) : RawEvent(name, value)
