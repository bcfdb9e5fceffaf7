/*
 * Builds the two event clients once the game hands over its compat proxy, and passes the SDK's
 * lifecycle and id-change callbacks to both. onPreInit must run first to store the context.
 * setProxy then creates one Kinesis stream and one context provider for both clients, and gives
 * each client its own uploading trigger. Only the game client gets the snapshot-count filter.
 * Until setProxy has run, the null-safe calls make every send, purge, destroy and id change do
 * nothing.
 */
package com.garbelix.sdk.eventcollection.internal

import android.content.Context
import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.sdk.eventcollection.internal.client.GameEventHubClient
import com.garbelix.sdk.eventcollection.internal.client.SDKEventHubClient
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.filter.PerformanceSnapshotTimesCapFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.sdk.utils.modules.Module
import com.garbelix.wrapper.util.DeviceUtil
import com.garbelix.wrapper.util.LogUtils
import org.json.JSONObject

/**
 * The event collection's hub: once the game gives its proxy, a game hub ("game." events) and an
 * SDK hub ("sdk." events) over one stream, told of id changes.
 */
class EventHub : Module {
    companion object {
        private const val TAG = "EventHub"
        /**
         * The limit given to the game client's performance-snapshot filter.
         */
        const val PERFORMANCE_SNAPSHOT_TIMES_CAP = 10
    }

    private var context: Context? = null
    internal var gameClient: EventHubClient? = null
        private set
    internal var sdkClient: EventHubClient? = null
        private set

    override fun onPreInit(context: Context, configuration: GPCConfiguration?) {
        this.context = context
    }

    /**
     * Synchronized together with the null check on gameClient so that concurrent calls cannot
     * build two sets of clients. A later call returns early and keeps the first proxy.
     */
    @Synchronized
    fun setProxy(proxy: GPCEventCollectionCompatProxy) {
        // Throws when onPreInit has not stored a context yet, so the proxy must be set after the
        // SDK's pre-init.
        val context = this.context ?: throw IllegalStateException("The SDK has not started")
        if (gameClient != null) {
            return
        }
        // Both clients write into this one stream instance and read ids from one provider, but
        // each gets its own trigger, so their batch counts are kept apart.
        val stream = AWSDefaultKinesisStream(DefaultStreamConfig())
        val provider = EventPacketContextProvider(context, proxy)
        val version = DeviceUtil.getAppVersionName(context)
        gameClient = GameEventHubClient(context, stream = stream, triggerManager = UploadingTrigger(),
            filters = arrayListOf<EventFilter>(PerformanceSnapshotTimesCapFilter(PERFORMANCE_SNAPSHOT_TIMES_CAP)),
            provider = provider, ip = null, gameVersionName = version, eventLimitConfig = null,
            vipsEventLimitConfig = null, proxy = proxy)
        sdkClient = SDKEventHubClient(null, context, stream = stream, triggerManager = UploadingTrigger(),
            provider = provider, ip = null, gameVersionName = version, eventLimitConfig = null,
            vipsEventLimitConfig = null, proxy = proxy)
        LogUtils.d(TAG, "hubs ready")
        // The clients are told of init only after both fields are set.
        gameClient?.onEventHubInit()
        sdkClient?.onEventHubInit()
    }

    /** An SDK event; dropped while the hubs are not ready. */
    fun sendSDKEvent(name: String, value: JSONObject, importance: GPCEventImportance) {
        // sdkClient stays null until setProxy; SDK events always go at escalation NONE.
        sdkClient?.send(GPCInternalEvent(name, value), GPCEventEscalation.NONE, importance)
    }

    /**
     * Only the game client is asked to purge.
     */
    fun purgeBuffer() {
        gameClient?.purgeBuffer()
    }

    override fun onAsyncInit() {}

    override fun onInitFinish() {}

    override fun onDestroy() {
        gameClient?.onDestroy()
        sdkClient?.onDestroy()
    }

    override fun onIGXIdChange(oldIGXId: String?, newIGXId: String) {
        gameClient?.onIGXIdChanged(oldIGXId, newIGXId)
        sdkClient?.onIGXIdChanged(oldIGXId, newIGXId)
    }

    override fun onSessionIdChange(oldSessionId: String?, newSessionId: String) {
        gameClient?.onSessionIdChange(oldSessionId, newSessionId)
        sdkClient?.onSessionIdChange(oldSessionId, newSessionId)
    }

    override fun onGameIdChange(oldGameId: String?, newGameId: String) {
        gameClient?.onGameIdChanged(oldGameId, newGameId)
        sdkClient?.onGameIdChanged(oldGameId, newGameId)
    }
}
