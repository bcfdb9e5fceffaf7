/*
 * Holds the shared state of one upload task: the file's info, progress, result and completion
 * flags, plus the executor future and UploadFileService used to run and cancel it. The accessors
 * read UploadFileInfoJ fields and map nulls to empty strings.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.ExcutorUtils
import com.garbelix.wrapper.util.LogUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Upload file task
 * */
abstract class BaseUploadTask(
    val context: Context,
    val uploadFileInfo: UploadFileInfoJ,
    val uploadTaskStateListener: UploadStateTaskListener
) :
    UploadTask {
    /**
     * Null until assigned; upload calls made by subclasses do nothing while it is null.
     */
    var uploadFileService: UploadFileService? = null
    var isCompleted = false
    var isFailure = false
    var progress = 0f
    var executorService: ExecutorService? = ExcutorUtils.instanceExecutorService()
    var future: Future<*>? = null
    var result = ""

    override fun cancel() {
        try {
            // The future is interrupted only while it is still pending, and the service is
            // cancelled after that; any exception is logged and swallowed.
            if (future != null && !future!!.isCancelled && !future!!.isDone) {
                future?.cancel(true);
            }
            uploadFileService?.cancel()
        } catch (e: Exception) {
            LogUtils.d(TAG, "cancel error")
        }
    }

    override fun id(): String {
        return uploadFileInfo.uploadId ?: ""
    }

    override fun fileId(): Long {
        return uploadFileInfo.id
    }

    override fun itemId(): String {
        return uploadFileInfo.itemId ?: ""
    }

    override fun isComplete(): Boolean {
        return isCompleted
    }

    override fun path(): String {
        return uploadFileInfo.absoluteFileSystemPath ?: ""
    }

    override fun progress(): Float {
        return progress
    }

    override fun result(): String {
        return result
    }

    companion object {
        const val TAG = "BaseUploadTask"
    }
}
