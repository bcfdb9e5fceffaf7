package com.garbelix.sdk.utils.common.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.utils.common.GPCConstant
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.wrapper.sdk.error.GPCException
import org.json.JSONObject

/** The SDK's own events. */
class SDKEventHelper {
    companion object {
        /** A web SSO token could not be had, and the old one was given instead. */
        fun logSSOTokenFailedEvent(e: GPCException, tag: String?) {
            // A null tag is sent as an empty string, so the key is always present.
            ModulesManager.eventHub().sendSDKEvent(GPCConstant.EVENT_SSOTOKEN_FAILOVER_FAILED,
                JSONObject().put("error", e.readableUniqueCode).put("tag", tag ?: ""), GPCEventImportance.IMPORTANT)
        }
    }
}
