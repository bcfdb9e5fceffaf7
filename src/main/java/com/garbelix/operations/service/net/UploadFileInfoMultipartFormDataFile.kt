/*
 * Adapts an UploadFileInfoJ to a multipart form-data file, forwarding path, uri, type and size as
 * stored.
 */
package com.garbelix.operations.service.net

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import java.util.UUID

class UploadFileInfoMultipartFormDataFile(val uploadFileInfo: UploadFileInfoJ) :
    MultipartFormDataFile {

    /**
     * Only "video" keeps the stored name; other types get a new random UUID plus ".jpeg" on each
     * read.
     */
    override val name: String
        get() = if (type == "video") uploadFileInfo.name else UUID.randomUUID()
            .toString() + ".jpeg"

    override val absolutePath: String
        get() = uploadFileInfo.absoluteFileSystemPath

    override val uri: String
        get() = uploadFileInfo.uri

    override val type: String
        get() = uploadFileInfo.type

    override val size: Long
        get() = uploadFileInfo.size

}
