package com.garbelix.sdk.eventcollection.bean

/** An event name that the game declares up front, with its importance. */
class GPCPredefinedEvent(val name: String, val importance: GPCEventImportance)
