/*
 * Builds the JSON context attached to packets from the game's proxy, the SDK's id manager, the
 * data-center module and device storage. Each call reads the ids again, so a changed id shows up
 * in the next context.
 */
package com.garbelix.sdk.eventcollection.internal.packet

import android.content.Context
import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.utils.common.GPCDeviceStorage
import com.garbelix.sdk.utils.modules.ModulesManager
import org.json.JSONObject

/** The ids and game that every packet names. */
class EventPacketContextProvider(private val context: Context, private val proxy: GPCEventCollectionCompatProxy) {

    /**
     * Null game and player ids from the proxy become empty strings, so those two keys are present
     * even when the proxy has none.
     */
    fun createEventPacketContext(): JSONObject = JSONObject()
        .put("game_id", proxy.getGameId() ?: "")
        .put("igg_id", proxy.getIGGID() ?: "")
        .put("uiid", getUIID())
        .put("udid", getUDID())
        .put("adid", getADID())
        .put("oaid", getOAID())

    fun getUIID(): String = GPCIdsManager.sharedInstance().uiid

    fun getUDID(): String = ModulesManager.dataCenterModule().guestDeviceId

    fun getADID(): String = GPCDeviceStorage(context).adid ?: ""

    /** No OAID service here: the device gives none. */
    fun getOAID(): String = ""
}
