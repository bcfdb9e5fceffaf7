/*
 * Builds the game-side event client on the shared send path. Game events get the "game." prefix
 * and are wrapped in single-event packets, and the caller injects the stream, which may be null.
 * At init the client lets the trigger decide on a flush, and a game id change forces a flush of
 * the stream.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.content.Context
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.bean.SingleEventPacket
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.wrapper.util.LogUtils

/**
 * The stream comes from the caller; with a null stream, sends still pass the checks but nothing is
 * written or flushed.
 */
internal class GameEventHubClient(
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    stream: IStreamService? = null,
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
    stream,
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

        private const val TAG = "GameEventHubClient"
    }

    override val prefix: String
        get() = PREFIX_GAME

    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        return SingleEventPacket(
            provider.createEventPacketContext(),
            event,
            ip,
            level,
            gameVersionName
        )
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // The empty packet is used only for the trigger check at start-up and is not written to
        // the stream.
        shouldFlush(EmptyEventPacket())
    }

    /**
     * Session and IGX id changes need no action in this client.
     */
    override fun onSessionIdChange(original: String?, current: String) {

    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        // Calls flush directly, bypassing both the trigger and the Normal-mode check. It also
        // skips triggerManager.flushed, so the trigger is not told of this flush.
        flush()

    }

    override fun onIGXIdChanged(olderIGGId: String?, newIGGId: String) {

    }
}
