/*
 * Builds the SDK-side event client on the shared hub path. Events get the "sdk." prefix, are
 * wrapped in composite-value packets and are written to a Kinesis stream the client creates
 * itself. Before each caller event goes through the base send path, the client may first emit a
 * device event built from the current activity. That device event is marked as recorded only when
 * the base path accepts it. The activity reference follows updateActivity and is dropped on
 * onDestroy.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.garbelix.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.garbelix.sdk.eventcollection.internal.device.DailyGenerativeRule
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.wrapper.util.LogUtils

/**
 * No stream is injected here: each instance gets its own AWSDefaultKinesisStream built from a
 * fresh DefaultStreamConfig, so the base stream is never null for this client.
 */
internal class DefaultEventHubClient(
    var activity: Activity?,
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?,
    eventLimitConfig: EventLimitConfig?,
    vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
    proxy: GPCEventCollectionCompatProxy
) : EventHubClient(
    context,
    mode,
    AWSDefaultKinesisStream(DefaultStreamConfig()),
    triggerManager,
    filters,
    provider,
    ip,
    gameVersionName,
    eventLimitConfig,
    vipsEventLimitConfig,
    proxy
) {

    companion object {

        const val TAG = "DefaultEventHubClient"
    }

    override val prefix: String
        get() = PREFIX_SDK

    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {

        return EventWithCompositeValuePacket(
            provider.createEventPacketContext(),
            event,
            ip,
            level,
            gameVersionName
        )
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // Runs the trigger check with an empty packet at start-up, so the trigger can decide on a
        // flush before any event is sent; the empty packet itself is not written to the stream.
        shouldFlush(EmptyEventPacket())
    }

    /**
     * Session, game and IGX id changes are ignored by this client, while the game client flushes
     * on a game id change.
     */
    override fun onSessionIdChange(original: String?, current: String) {

    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {

    }

    override fun onIGXIdChanged(olderIGGId: String?, newIGGId: String) {

    }

    override fun send(
        event: RawEvent,
        eventEscalation: GPCEventEscalation,
        importanceGPC: GPCEventImportance
    ): Boolean {
        // record device event.
        val deviceEvent =
            SDKDeviveEvent(context, DailyGenerativeRule(context))
        // A null result means the condition produced no device event, and only the caller's event
        // is sent.
        val deviceRawEvent = deviceEvent.generateByCondition(activity)
        if (deviceRawEvent != null) {
            LogUtils.d(TAG, "record device Event")
            // This goes through the base path, so the mode, the filters and the "sdk." prefix
            // apply to the device event too; in Close mode it fails and the error branch logs.
            if (super.send(
                    deviceRawEvent,
                    AbstractDeviceEvent.ESCALATION,
                    AbstractDeviceEvent.IMPORTANCE
                )
            ) {
                // Called only after a successful write, so a device event dropped by the mode or
                // the filters is not marked as recorded.
                deviceEvent.update(deviceRawEvent.value)
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        }
        // The result reports only the caller's event; a failed device event does not change it.
        return super.send(event, eventEscalation, importanceGPC)
    }

    override fun updateActivity(activity: Activity?) {
        super.updateActivity(activity)
        // Kept locally because send passes this activity to generateByCondition.
        this.activity = activity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after the base cleanup, so the client holds no Activity once destroyed and later
        // sends pass null to generateByCondition.
        this.activity = null
    }
}
