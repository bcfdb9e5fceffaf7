/*
 * Holds one file's upload settings; only channelIdentify has a default, an empty string, and it
 * may also be null.
 */
package com.garbelix.operations.service.upload.bean

data class FileBean(
    var moduleName: String,
    var itemId: String,
    var uri: String,
    var fileId: Long,
    var path: String,
    var inSampleSize: Int,
    var quality: Int,
    var maxSize: Int,
    var channelIdentify: String? = "",
    var type : String
)
