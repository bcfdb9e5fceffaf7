/*
 * Sends SDK-level events through the base event hub and picks which kind of device event to send.
 * An IGXID or game ID change always sends a device event, and a session ID change sends an empty
 * "game.session.created" event. At hub start, a device event is sent only if the chosen device
 * event accepts its current value, and then the base class is asked to flush with an empty packet.
 * The kept Activity is set at construction, replaced by updateActivity and cleared in onDestroy,
 * and it is passed into every device-event generation.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.garbelix.sdk.eventcollection.internal.device.GeneralGenerativeRule
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveDetailedEvent
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.wrapper.util.LogUtils
import org.json.JSONObject

internal class SDKEventHubClient(activity: Activity?, context: Context, mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal, stream: IStreamService? = null, triggerManager: UploadingTrigger, filters: ArrayList<EventFilter>? = null, provider: EventPacketContextProvider, ip: String?, gameVersionName: String?, eventLimitConfig: EventLimitConfig?, vipsEventLimitConfig: EventLimitWithIGXIDConfig?, proxy: GPCEventCollectionCompatProxy) : EventHubClient(context, mode, stream, triggerManager, filters, provider, ip, gameVersionName, eventLimitConfig, vipsEventLimitConfig, proxy) {
    /**
     * May be null; generation receives whatever is held at call time, including null after
     * onDestroy.
     */
    var activity: Activity? = null

    init {
        this.activity = activity
    }

    override val prefix: String
        get() = "sdk."

    override fun onIGXIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.d(TAG, "onIGXIdChanged: $olderIGGId, $newIGGId")
        // Unlike onEventHubInit, an ID change skips shouldGenerate and always sends.
        this.sendDeviceEvent()
    }

    override fun onSessionIdChange(original: String?, current: String) {
        LogUtils.d(TAG, "onSessionIdChange: $original, $current")
        this.sendGameSessionEvent()
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        this.sendDeviceEvent()
    }

    /**
     * The payload is an empty JSONObject, and the result of send is ignored here, unlike the
     * device-event senders.
     */
    protected fun sendGameSessionEvent() {
        this.send(
                GPCInternalEvent(
                        "game.session.created",
                        JSONObject()
                ),
                AbstractDeviceEvent.Companion.ESCALATION,
                AbstractDeviceEvent.Companion.IMPORTANCE
        )
    }

    protected fun sendDeviceEvent() {
        // Read once into a local because the getter builds a new instance on every access;
        // generate and update must run on the same object.
        val deviceEvent = this.deviceEvent
        val event = deviceEvent.generate(activity)
        val flag = this.send(
                event,
                AbstractDeviceEvent.Companion.ESCALATION,
                AbstractDeviceEvent.Companion.IMPORTANCE
        )
        // update records the value only after send reports success, so a failed send leaves the
        // device event's record as it was.
        if (flag) {
            deviceEvent.update(event.value)
            LogUtils.d(TAG, "record device Event success.")
        } else {
            LogUtils.e(TAG, "record device Event error!!")
        }
    }

    private fun sendDeviceEventByCondition() {
        val deviceEvent = this.deviceEvent
        // Null means shouldGenerate rejected the current value, so nothing is sent and nothing is
        // recorded.
        val event = deviceEvent.generateByCondition(activity)
        if (event != null) {
            LogUtils.d(TAG, "should send DeviceEvent.")
            val flag = this.send(
                    event,
                    AbstractDeviceEvent.Companion.ESCALATION,
                    AbstractDeviceEvent.Companion.IMPORTANCE
            )
            if (flag) {
                deviceEvent.update(event.value)
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        } else {
            LogUtils.d(TAG, "should not send DeviceEvent!")
        }
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        this.sendDeviceEventByCondition()
        // Runs after the conditional send, whether or not anything was sent.
        this.shouldFlush(EmptyEventPacket())
    }

    override fun updateActivity(activity: Activity?) {
        super.updateActivity(activity)
        // Keeps this class's own reference in step with the one the base class updates.
        this@SDKEventHubClient.activity = activity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Base teardown runs first, and then the Activity reference is dropped.
        activity = null
    }

    // VIP 玩家使用 vipsEventLimitConfig，其余玩家使用 eventLimitConfig
    protected val deviceEvent: AbstractDeviceEvent
        get() {
            // A player counts as VIP only if vipsEventLimitConfig has a non-null IGXIDs list and
            // the current IGGID is non-empty and matches one entry exactly (case-sensitive).
            // Otherwise eventLimitConfig decides.
            var isSDKDetail = false
            var isVipsPlayer = false
            if (this.vipsEventLimitConfig != null) {
                LogUtils.d(TAG, "")
                val vipsConfig = this.vipsEventLimitConfig
                val igxIds = vipsConfig?.IGXIDs
                if (igxIds != null && !TextUtils.isEmpty(this.proxy.getIGGID())) {
                    for (igxId in igxIds) {
                        if (this.proxy.getIGGID().equals(igxId, ignoreCase = false)) {
                            LogUtils.d(TAG, "Is vip player")
                            isVipsPlayer = true
                            break
                        }
                    }
                }
            }
            // Only the chosen config is consulted, and only when isSDKDetailValid() is true;
            // isSDKDetail == 1 gives the detailed event. For example, a VIP with a valid vips
            // config holding 0 gets the plain event even if eventLimitConfig holds 1.
            if (!isVipsPlayer) {
                val limitConfig = this.eventLimitConfig
                if (limitConfig != null && limitConfig.isSDKDetailValid()) {
                    isSDKDetail = limitConfig.isSDKDetail == 1
                    LogUtils.d(TAG, "eventLimitConfig isSDKDetailValid:$isSDKDetail")
                }
            } else {
                val vipsConfig = this.vipsEventLimitConfig
                if (vipsConfig != null && vipsConfig.isSDKDetailValid()) {
                    isSDKDetail = vipsConfig.isSDKDetail == 1
                    LogUtils.d(TAG, "vipsEventLimitConfig isSDKDetailValid:$isSDKDetail")
                }
            }
            if (!isSDKDetail) {
                LogUtils.d(TAG, "SDKDeviveEvent")
                // Each read creates a fresh event with its own GeneralGenerativeRule built from
                // the same context and provider.
                return SDKDeviveEvent(this.context, GeneralGenerativeRule(this.context, this.provider))
            } else {
                LogUtils.d(TAG, "SDKDeviveDetailedEvent")
                return SDKDeviveDetailedEvent(this.context, GeneralGenerativeRule(this.context, this.provider))
            }
        }

    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        // A new packet context is taken from the provider for every packet.
        val eventPacket = this.provider.createEventPacketContext()
        return EventWithCompositeValuePacket(eventPacket, event, this.ip, level, this.gameVersionName)
    }

    companion object {
        private const val TAG = "SDKEventHubClient"
    }
}
