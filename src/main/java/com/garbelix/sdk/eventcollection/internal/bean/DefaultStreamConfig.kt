package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.utils.modules.ModulesManager
import java.io.File

/**
 * Where the events go: the stream, its region and endpoint, the keys the SDK sends with, and the
 * folder that holds records until they are sent. The application's meta-data GPC_EVENT_STREAM,
 * GPC_EVENT_REGION, GPC_EVENT_ENDPOINT, GPC_EVENT_ACCESS_KEY and GPC_EVENT_SECRET_KEY give them.
 */
class DefaultStreamConfig {
    /**
     * GET_META_DATA is needed for metaData to be filled; an app with none gets an empty Bundle, so
     * every value below falls back to its default.
     */
    private val meta = ModulesManager.getContext().let {
        it.packageManager.getApplicationInfo(it.packageName, android.content.pm.PackageManager.GET_META_DATA).metaData
            ?: android.os.Bundle()
    }
    val streamName: String = meta.getString("GPC_EVENT_STREAM", "gpc-event-collection")
    val region: String = meta.getString("GPC_EVENT_REGION", "us-east-1")
    val endpoint: String = meta.getString("GPC_EVENT_ENDPOINT", "")
    val accessKeyId: String = meta.getString("GPC_EVENT_ACCESS_KEY", "")
    val secretKey: String = meta.getString("GPC_EVENT_SECRET_KEY", "")
    /**
     * Records wait in the app's private files folder, under event_collection.
     */
    val directory: String = File(ModulesManager.getContext().filesDir, "event_collection").path
}
