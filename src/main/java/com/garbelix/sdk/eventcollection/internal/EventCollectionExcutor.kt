package com.garbelix.sdk.eventcollection.internal

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs the event collection's work, one task after another, off the caller's thread. */
class EventCollectionExcutor private constructor() : Executor by Executors.newSingleThreadExecutor() {
    /**
     * One shared instance, so every caller's tasks queue on the same single thread in submission
     * order.
     */
    companion object {
        private val instance = EventCollectionExcutor()

        @JvmStatic
        fun instance(): EventCollectionExcutor = instance
    }
}
