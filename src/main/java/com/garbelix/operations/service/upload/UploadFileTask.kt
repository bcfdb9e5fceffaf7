/*
 * Runs one picked file's upload on the base task's executor and mirrors each service callback into
 * the task's own state before passing it to the state listener. start reports onStart at progress
 * 0, then submits the work. The response object records completion, failure, progress and the
 * result on the task itself.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.wrapper.sdk.error.GPCException

/**
 * One picked file's upload to its module's service (community, live chat, tickets; any other
 * module's files go up as plain images), on the task executor.
 */
class UploadFileTask(context: Context, uploadFileInfo: UploadFileInfoJ, listener: UploadStateTaskListener) :
    BaseUploadServiceTask(context, uploadFileInfo, listener) {

    fun start() {
        uploadFileService = UploadFileService(context)
        uploadTaskStateListener.onStart(this, 0f)
        val task = this
        val response = object : UploadFileService.UploadFileResponseListener {
            override fun onFinished(result: String) {
                // State is set before the listener runs, so a listener reading the task in
                // onFinished sees it complete at progress 100 with its result.
                isCompleted = true
                progress = 100f
                task.result = result
                uploadTaskStateListener.onFinished(task, result)
            }

            override fun onFileException(fileException: String) {
                isFailure = true
                uploadTaskStateListener.onFileException(task, fileException)
            }

            override fun onProgress(progress: Float) {
                task.progress = progress
                uploadTaskStateListener.onProgress(task, progress)
            }

            override fun onFailure(e: GPCException) {
                isFailure = true
                uploadTaskStateListener.onFailure(task, e)
            }
        }
        // If the executor is null nothing is submitted, and no callback follows onStart.
        future = executorService?.submit {
            val files = hashMapOf("file" to uploadFileInfo)
            // The module name picks the service call, always with the file under the key file; any
            // other name, null included, falls to the plain image upload, which sends no player
            // fields.
            when (uploadFileInfo.moduleName) {
                "GameCommunity" -> uploadFileForCommunity(files, response)
                "LiveChat" -> uploadFileForLiveChat(files, response)
                "TSH" -> uploadFileForTsh(files, response)
                else -> uploadImageResource(uploadFileInfo, response)
            }
        }
    }
}
