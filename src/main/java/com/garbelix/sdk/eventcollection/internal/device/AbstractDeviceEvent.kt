/*
 * Base for device events: subclasses name the event, build its JSON value from an optional
 * Activity, decide whether a value should be sent and record a value once it is sent. generate
 * always wraps value(activity) in a GPCInternalEvent, while generateByCondition returns null when
 * shouldGenerate rejects it. sdksParts gives subclasses the SDK metadata as JSON. ESCALATION and
 * IMPORTANCE are the shared levels the hub passes when sending these events.
 */
package com.garbelix.sdk.eventcollection.internal.device

import android.app.Activity
import android.content.Context
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.utils.common.SDKMetaUtil
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.wrapper.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractDeviceEvent(context: Context) {

    val context: Context

    init {
        this.context = context
    }

    /**
     * 根据条件生成设备事件
     * @param activity
     * @return 如果不生成设备事件，则返回null
     */
    open fun generateByCondition(activity: Activity?): RawEvent? {
        LogUtils.d(TAG, "generateByCondition")
        // The value is built once, so the same JSON is both checked and wrapped.
        val value = this.value(activity)
        if (this.shouldGenerate(value)) {
            return GPCInternalEvent(this.eventName(), value)
        }
        return null
    }

    open fun generate(activity: Activity?): RawEvent {
        LogUtils.d(TAG, "generate")
        val value = this.value(activity)
        return GPCInternalEvent(this.eventName(), value)
    }

    abstract fun eventName(): String
    abstract fun value(activity: Activity?): JSONObject
    abstract fun shouldGenerate(value: JSONObject): Boolean
    /**
     * The hub calls this only after send returns true, passing the value that was sent.
     */
    abstract fun update(value: JSONObject)

    @Throws(JSONException::class)
    protected open fun sdksParts(): JSONObject {
        // If contextModule() returns null, null sdkMeta is passed on to SDKMetaUtil.getJson.
        val contextModule = ModulesManager.contextModule()
        val sdks = SDKMetaUtil.getJson(contextModule?.sdkMeta)
        return sdks
    }

    companion object {
        private const val TAG = "AbstractDeviceEvent"
        val ESCALATION: GPCEventEscalation = GPCEventEscalation.LEVEL_2
        val IMPORTANCE: GPCEventImportance = GPCEventImportance.CRUCIAL
    }
}
