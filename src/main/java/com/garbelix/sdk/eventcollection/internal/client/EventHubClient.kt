/*
 * Defines the shared send path for event clients. An event is given a level, wrapped in a packet
 * by the subclass, checked by the filters, prefixed, written to the stream and then offered to the
 * upload trigger for a flush. Subclasses supply the packet type, the name prefix and the reactions
 * to init and id changes. The mode gates the path twice: Close stops every send before a packet is
 * built, and only Normal lets the trigger cause a flush. A null stream makes writes, flushes and
 * purges do nothing.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.wrapper.util.LogUtils

/**
 * Constructor values are held as fields for subclasses; stream is private, so subclasses reach it
 * only through flush, purgeBuffer and send.
 */
internal abstract class EventHubClient(
        protected var context: Context,
        private var mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
        private var stream: IStreamService? = null,
        protected var triggerManager: UploadingTrigger,
        protected var filters: ArrayList<EventFilter>? = null,
        protected var provider: EventPacketContextProvider,
        protected var ip: String?,
        protected var gameVersionName: String?,
        protected var eventLimitConfig: EventLimitConfig?,
        protected var vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
        protected var proxy: GPCEventCollectionCompatProxy
) {

    abstract fun onEventHubInit()

    abstract fun onSessionIdChange(original: String?, current: String)
    abstract fun onGameIdChanged(olderGameId: String?, newGameId: String)
    abstract fun onIGXIdChanged(olderIGGId: String?, newIGGId: String)
    abstract fun createEventPacket(event: RawEvent, level: Int): EventPacket

    abstract val prefix: String

    open fun onDestroy() {

    }

    protected fun flush() {
        LogUtils.i(TAG, "flush")
        stream?.flush()
    }

    fun purgeBuffer() {
        stream?.purgeBuffer()
    }

    open fun updateActivity(activity: Activity?) {

    }

    /**
     * Entry point for packaged events: an empty name or a missing importance is logged and nothing
     * is sent; otherwise the call forwards to the typed send and discards its result.
     */
    fun send(eventPackage: EventPackage) {

        if (TextUtils.isEmpty(eventPackage.event.name)) {
            LogUtils.e(TAG, "event name is null.")
            return
        }
        if (null == eventPackage.importance) {
            LogUtils.e(
                    TAG,
                    "event importance is null, Please predefined event or set event importance!"
            )
            return
        }
        send(
                eventPackage.event as RawEvent,
                eventPackage.escalation,
                eventPackage.importance
        )
    }

    open fun send(
            event: RawEvent,
            eventEscalation: GPCEventEscalation,
            importanceGPC: GPCEventImportance
    ): Boolean {
        LogUtils.d(TAG, "send:" + event.name)

        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }
        // The level is importance plus escalation; for example, an importance value of 2 with an
        // escalation value of 1 gives level 3.
        val eventPacket =
                createEventPacket(
                        event,
                        importanceGPC.value + eventEscalation.value
                )
        // Filtering runs before the prefix is added here, so filters see the name as the caller
        // gave it.
        if (isEventDiscard(eventPacket)) {
            return false
        }
        // Adds the prefix only once: with the "sdk." prefix, "login" becomes "sdk.login", while
        // "sdk.login" is left as is.
        if (!eventPacket.event.name.startsWith(prefix)){
            eventPacket.event.name = "$prefix${eventPacket.event.name}"
        }
        LogUtils.d(TAG, "write event: " + eventPacket.stringify())

        stream?.write(eventPacket)
        // Offers the written packet to the trigger; true is returned once the packet passes the
        // checks, whether or not a flush follows.
        shouldFlush(eventPacket)

        return true
    }

    /**
     * Flushes only when the trigger asks for it and the mode is Normal, then tells the trigger
     * which packet caused the flush. Returns true only in that case, so any other mode leaves
     * written events unflushed.
     */
    fun shouldFlush(packet: EventPacket): Boolean {

        if (triggerManager.shouldFlush(packet)) {
            if (mode == EventCollectionConfig.Mode.Normal) {
                flush()
                triggerManager.flushed(packet)
                return true
            }
        }

        return false
    }

    /* pick out unqualified events */
    private fun isEventDiscard(eventPacket: EventPacket): Boolean {
        // The first filter that rejects the packet discards it; a null or empty filter list
        // accepts every packet.
        filters?.forEach {
            if (!it.isAcceptable(eventPacket)) return true
        }
        return false
    }



    companion object {

        private const val TAG = "EventHubClient"
        /**
         * Prefixes that subclasses return from prefix and that send adds to event names.
         */
        const val PREFIX_SDK = "sdk."
        const val PREFIX_GAME = "game."
    }
}
