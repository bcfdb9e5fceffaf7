package com.garbelix.operations.service

import android.content.Context
import com.garbelix.wrapper.sdk.error.GPCException
import com.garbelix.operations.service.UploadResourceService.OnUploadResourceListener
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.wrapper.util.LogUtils
import java.util.HashMap

/**
 * Function description (image upload)
 */
class UploadFileService internal constructor(context: Context) : BaseService(context) {
    /**
     * Cancel upload
     */
    fun cancel() {
        // Cancelling is best-effort: any exception from the underlying service is logged and
        // swallowed so a cancel never propagates to the caller.
        try {
            uploadResourceService.cancel()
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    /**
     * Upload files in community
     */
    fun uploadFileForCommunity(
        userId: String,
        gameId: String,
        ssoToken: String,
        files: HashMap<String, UploadFileInfoJ>,
        payload: String,
        uploadResponseListener: UploadFileResponseListener
    ) {
        // All four upload methods adapt the nullable OnUploadResourceListener callbacks to the
        // non-null UploadFileResponseListener contract; each adapter keeps the same conversions.
        uploadResourceService.uploadFileForCommunity(
            userId,
            gameId,
            ssoToken,
            files,
            payload,
            object : OnUploadResourceListener {
                override fun onFailure(e: GPCException?) {
                    // A null exception here throws NullPointerException inside the callback,
                    // because the response listener requires a non-null GPCException.
                    uploadResponseListener.onFailure(e!!)
                }

                override fun onFileException(e: GPCException?) {
                    // Only the error code is forwarded, as text; a null exception yields the
                    // string "null", not an empty string.
                    uploadResponseListener.onFileException("${e?.code}")
                }

                override fun onFinished(result: String?) {
                    // A null result is reported as an empty string so the listener always receives
                    // a non-null value.
                    uploadResponseListener.onFinished(result ?: "")
                }

                override fun onProgress(progress: Float) {
                    uploadResponseListener.onProgress(progress)
                }
            })
    }


    /**
     * Upload files in chat
     * @param userId User ID
     * @param gameId Game ID
     * @param ssoToken The login authentication token
     * @param files Files to be uploaded，value For details, see UploadFileInfo
     * @param payload Payload sent with the upload
     * @param uploadResponseListener monitor
     * */
    fun uploadFileForLiveChat(
        userId: String,
        gameId: String,
        ssoToken: String,
        files: HashMap<String, UploadFileInfoJ>,
        payload: String,
        uploadResponseListener: UploadFileResponseListener
    ) {
        uploadResourceService.uploadFileForLiveChat(
            userId,
            gameId,
            ssoToken,
            files,
            payload,
            object : OnUploadResourceListener {
                override fun onFailure(e: GPCException?) {
                    // Same conversion as the community upload: a null exception throws
                    // NullPointerException here.
                    uploadResponseListener.onFailure(e!!)
                }

                override fun onFileException(e: GPCException?) {
                    // A null exception becomes the string "null" through the template.
                    uploadResponseListener.onFileException("${e?.code}")
                }

                override fun onFinished(result: String?) {
                    uploadResponseListener.onFinished(result ?: "")
                }

                override fun onProgress(progress: Float) {
                    uploadResponseListener.onProgress(progress)
                }

            })
    }

    /**
     * Upload files for TSH
     * @param userId User ID
     * @param gameId Game ID
     * @param ssoToken The login authentication token
     * @param files Files to be uploaded，value For details, see UploadFileInfo
     * @param payload Payload sent with the upload
     * @param uploadResponseListener monitor
     * */
    fun uploadFileForTSH(
        userId: String,
        gameId: String,
        ssoToken: String,
        files: HashMap<String, UploadFileInfoJ>,
        payload: String,
        uploadResponseListener: UploadFileResponseListener
    ) {
        uploadResourceService.uploadFileForTSH(
            userId,
            gameId,
            ssoToken,
            files,
            payload,
            object : OnUploadResourceListener {
                override fun onFailure(e: GPCException?) {
                    // Same conversion as the other uploads: a null exception throws
                    // NullPointerException here.
                    uploadResponseListener.onFailure(e!!)
                }

                override fun onFileException(e: GPCException?) {
                    // A null exception becomes the string "null" through the template.
                    uploadResponseListener.onFileException("${e?.code}")
                }

                override fun onFinished(result: String?) {
                    uploadResponseListener.onFinished(result ?: "")
                }

                override fun onProgress(progress: Float) {
                    uploadResponseListener.onProgress(progress)
                }

            })
    }

    /**
     * Upload a single image resource
     * @param files The file information that needs to be uploaded contains parameters such as the absolute path of the file
     * @param uploadResponseListener monitor
     */
    fun uploadImageResource(
        files: UploadFileInfoJ,
        uploadResponseListener: UploadFileResponseListener
    ) {
        // Unlike the other uploads, this passes no user, game, token or payload, only the single
        // file info.
        uploadResourceService.uploadImageResource(
            files,
            object : OnUploadResourceListener {
                override fun onFailure(e: GPCException?) {
                    // Same conversion as the other uploads: a null exception throws
                    // NullPointerException here.
                    uploadResponseListener.onFailure(e!!)
                }

                override fun onFileException(e: GPCException?) {
                    uploadResponseListener.onFileException("${e?.code}")
                }

                override fun onFinished(result: String?) {
                    uploadResponseListener.onFinished(result ?: "")
                }

                override fun onProgress(progress: Float) {
                    uploadResponseListener.onProgress(progress)
                }

            })
    }

    companion object {
        /**
         * The tag differs from the class name; log filters must use this string.
         */
        private const val TAG = "TSHUploadFileService"
    }

    /**
     * Callback contract exposed to upload tasks; every argument is non-null, with file errors
     * reduced to a code string.
     */
    interface UploadFileResponseListener {
        /**
         * Request success
         */
        fun onFinished(result: String)

        /**
         * File error
         */
        fun onFileException(fileException: String)

        /**
         * Upload progress
         */
        fun onProgress(progress: Float)

        /**
         * Request failure
         */
        fun onFailure(e: GPCException)
    }
}
