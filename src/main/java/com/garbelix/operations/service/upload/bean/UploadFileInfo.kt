/*
 * Pairs a file's uri and path with its numeric id and type string.
 */
package com.garbelix.operations.service.upload.bean

data class UploadFileInfo(
    var uri : String,
    var path : String,
    var fileId :Long,
    var fileType : String
)
