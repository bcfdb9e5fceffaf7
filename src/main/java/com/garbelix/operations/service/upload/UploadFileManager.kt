package com.garbelix.operations.service.upload

import android.app.Activity
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import java.util.concurrent.ConcurrentHashMap

/**
 * The uploads a web page started, by upload id, until the page cancels them or its panel closes.
 */
class UploadFileManager private constructor() {
    /**
     * Concurrent, since tasks may be cancelled or cleared from other threads than the ones that
     * add them.
     */
    private val tasks = ConcurrentHashMap<String, UploadFileTask>()

    /**
     * The listeners go with the files of the same index.
     */
    fun uploadFile(activity: Activity, files: ArrayList<UploadFileInfoJ>, listeners: ArrayList<UploadStateTaskListener>) {
        // listeners must be at least as long as files, or this throws after the earlier tasks have
        // started.
        for (i in files.indices) {
            val task = UploadFileTask(activity.applicationContext, files[i], listeners[i])
            tasks[task.id()] = task
            task.start()
        }
    }

    fun cancel(taskId: String) {
        // Unknown ids are ignored.
        tasks.remove(taskId)?.cancel()
    }

    /**
     * Cancels before forgetting, so no task keeps running unseen.
     */
    fun clear() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    companion object {
        private val instance = UploadFileManager()

        fun sharedInstance(): UploadFileManager = instance
    }
}
