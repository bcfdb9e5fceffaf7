package com.garbelix.operations.utils

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * The operations SDK's in-process event bus: listeners registered under an event name get each
 * event posted under it, on the poster's thread.
 */
class EventHub {
    interface OnEventListener {
        fun onReceive(eventName: String, params: String?): Boolean
    }

    companion object {
        private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<OnEventListener>>()

        fun register(eventName: String, listener: OnEventListener) {
            // addIfAbsent keeps a listener registered once per event, so a repeated register
            // doesn't double its calls.
            listeners.getOrPut(eventName) { CopyOnWriteArrayList() }.addIfAbsent(listener)
        }

        fun unRegister(eventName: String, listener: OnEventListener) {
            listeners[eventName]?.remove(listener)
        }

        fun postEvent(eventName: String, params: String?) {
            // Copy-on-write lists let a listener unregister itself while it is being called. The
            // Boolean each listener returns is not used here.
            listeners[eventName]?.forEach { it.onReceive(eventName, params) }
        }
    }
}
