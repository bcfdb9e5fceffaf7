/*
 * Starts uploads of a task's files for community, live chat and TSH, each fetching user ID, game
 * ID and a web SSO token from the shared compat proxy and handing them to the task's
 * UploadFileService. When no proxy is set, each of these logs an error and still starts the upload
 * with empty user ID, game ID and token. All uploads go through the nullable uploadFileService
 * inherited from BaseUploadTask.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.wrapper.util.LogUtils
import java.util.HashMap
import org.json.JSONObject

/**
 * Upload file task using service
 * */
abstract class BaseUploadServiceTask(
    context: Context, uploadFileInfo: UploadFileInfoJ,
    uploadTaskStateListener: UploadStateTaskListener
) :
    BaseUploadTask(context, uploadFileInfo, uploadTaskStateListener) {

    /**
     * Upload files in community
     */
    fun uploadFileForCommunity(
        files: HashMap<String, UploadFileInfoJ>,
        listener: UploadFileService.UploadFileResponseListener
    ) {
        // The proxy is looked up again on every access instead of being held in a local.
        if (CompatProxyManager.sharedInstance().proxy != null) {
            // The IDs are taken before the token request, and the upload only starts inside the
            // token callback.
            val userId = CompatProxyManager.sharedInstance().proxy.getUserId()
            val gameId = CompatProxyManager.sharedInstance().proxy.getGameId()
            // The error code is only logged; the upload goes ahead regardless, and a null token
            // becomes an empty string.
            CompatProxyManager.sharedInstance().proxy.getSSOTokenForWeb { errorCode, token ->
                LogUtils.i(TAG, "errorCode:$errorCode")
                // If uploadFileService is still null, nothing is sent and the listener receives no
                // callback.
                uploadFileService?.uploadFileForCommunity(
                    userId, gameId, token ?: "",
                    files, "", listener
                )
            }
        } else {
            LogUtils.e(
                TAG,
                "CompactProxy is null.Please set Proxy!!"
            )
            uploadFileService?.uploadFileForCommunity("", "", "", files, "", listener)
        }
    }


    /**
     * Upload files in chat
     * @param files Files to be uploaded，value For details, see UploadFileInfo
     * @param listener monitor
     * */
    fun uploadFileForLiveChat(
        files: HashMap<String, UploadFileInfoJ>,
        listener: UploadFileService.UploadFileResponseListener
    ) {
        if (CompatProxyManager.sharedInstance().proxy != null) {
            val userId = CompatProxyManager.sharedInstance().proxy.getUserId()
            val gameId = CompatProxyManager.sharedInstance().proxy.getGameId()
            // Same flow as the community upload; only the UploadFileService entry point differs.
            CompatProxyManager.sharedInstance().proxy.getSSOTokenForWeb { errorCode, token ->
                LogUtils.i(TAG, "errorCode:$errorCode")
                uploadFileService?.uploadFileForLiveChat(
                    userId,
                    gameId,
                    token ?: "",
                    files,
                    "",
                    listener
                )
            }
        } else {
            LogUtils.e(
                TAG,
                "CompactProxy is null.Please set Proxy!!"
            )
            uploadFileService?.uploadFileForLiveChat("", "", "", files, "", listener)
        }
    }

    /**
     * Upload files for TSH
     * @param files Files to be uploaded，value For details, see UploadFileInfo
     * @param listener monitor
     * */
    fun uploadFileForTsh(
        files: HashMap<String, UploadFileInfoJ>,
        listener: UploadFileService.UploadFileResponseListener
    ) {
        if (CompatProxyManager.sharedInstance().proxy != null) {
            val userId = CompatProxyManager.sharedInstance().proxy.getUserId()
            val gameId = CompatProxyManager.sharedInstance().proxy.getGameId()
            CompatProxyManager.sharedInstance().proxy.getSSOTokenForWeb { errorCode, token ->
                LogUtils.i(TAG, "errorCode:$errorCode")
                // The payload carries the task's item ID, e.g. itemId "42" gives {"item_id":"42"};
                // a null itemId is dropped by put, leaving "{}".
                val jsonObject = JSONObject()
                jsonObject.put("item_id", uploadFileInfo.itemId)
                val payloadJson = jsonObject.toString()
                uploadFileService?.uploadFileForTSH(
                    userId,
                    gameId,
                    token ?: "",
                    files,
                    payloadJson,
                    listener
                )
            }
        } else {
            LogUtils.e(
                TAG,
                "CompactProxy is null.Please set Proxy!!"
            )
            // Unlike the proxy path, this fallback sends an empty payload rather than the item_id
            // JSON.
            uploadFileService?.uploadFileForTSH("", "", "", files, "", listener)
        }
    }

    /**
     * Upload a single image resource
     * @param files The file information that needs to be uploaded contains parameters such as the absolute path of the file
     * @param listener monitor
     */
    fun uploadImageResource(
        files: UploadFileInfoJ,
        listener: UploadFileService.UploadFileResponseListener
    ) {
        // Single image uploads skip the proxy and pass the file and listener straight through.
        uploadFileService?.uploadImageResource(
            files,
            listener
        )
    }

}
