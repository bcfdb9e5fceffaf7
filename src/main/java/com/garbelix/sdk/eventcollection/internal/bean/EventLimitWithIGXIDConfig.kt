package com.garbelix.sdk.eventcollection.internal.bean

/** The device-event choice for the listed (VIP) players. */
class EventLimitWithIGXIDConfig(val IGXIDs: Collection<String>?, isSDKDetail: Int) : EventLimitConfig(isSDKDetail)
