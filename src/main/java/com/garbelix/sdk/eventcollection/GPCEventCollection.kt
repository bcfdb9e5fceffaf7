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
     * The collector is created once and caches whatever client exists at that moment. If this is
     * called before the hub has a game client, the collector keeps a null client and its pushes
     * are dropped.
     */
    fun eventCollector(): GPCEventCollector {
        if (ModulesManager.eventHub().gameClient == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        // Lazy creation has no locking, so concurrent first calls may build two instances.
        if (eventCollector == null) {
            eventCollector = GPCEventCollector(ModulesManager.eventHub().gameClient)
        }
        return eventCollector!!
    }

    /**
     * This has the same one-time client capture as eventCollector.
     */
    fun unmanagedEventCollector(): GPCUnmanagedEventCollector {
        if (ModulesManager.eventHub().gameClient == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        if (unmanagedEventCollector == null) {
            unmanagedEventCollector = GPCUnmanagedEventCollector(ModulesManager.eventHub().gameClient)
        }
        return unmanagedEventCollector!!
    }

    fun purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer()
    }
}
