package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.wrapper.util.LogUtils

class GPCEventCollection {
    companion object {
        const val TAG = "GPCEventCollection"
        const val VERSION = "v1"
    }

    private var eventCollector: GPCEventCollector? = null
    private var unmanagedEventCollector: GPCUnmanagedEventCollector? = null

    fun setCompatProxy(proxy: GPCEventCollectionCompatProxy) {
        ModulesManager.eventHub().setProxy(proxy)
    }

    /**
     * The collector is cached once the hub has a game client. If this is called before then, an
     * uncached collector with a null client is returned, its pushes are dropped, and a later call
     * builds the cached one.
     */
    fun eventCollector(): GPCEventCollector {
        if (ModulesManager.eventHub().gameClient == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        // Lazy creation has no locking, so concurrent first calls may build two instances.
        if (eventCollector == null) {
            val client = ModulesManager.eventHub().gameClient
            val collector = GPCEventCollector(client)
            if (client == null) return collector
            eventCollector = collector
        }
        return eventCollector!!
    }

    /**
     * This has the same client capture and caching as eventCollector.
     */
    fun unmanagedEventCollector(): GPCUnmanagedEventCollector {
        if (ModulesManager.eventHub().gameClient == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        if (unmanagedEventCollector == null) {
            val client = ModulesManager.eventHub().gameClient
            val collector = GPCUnmanagedEventCollector(client)
            if (client == null) return collector
            unmanagedEventCollector = collector
        }
        return unmanagedEventCollector!!
    }

    fun purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer()
    }
}
