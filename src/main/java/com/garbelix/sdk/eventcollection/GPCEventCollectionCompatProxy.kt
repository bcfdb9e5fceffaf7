/*
 * Supplies a game ID and an IGGID, either of which may be null.
 */
package com.garbelix.sdk.eventcollection

interface GPCEventCollectionCompatProxy {
    fun getGameId(): String?

    fun getIGGID(): String?
}
