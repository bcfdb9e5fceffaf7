/*
 * Presents a file at an absolute path, with a caller-given type, as a multipart form-data upload
 * file.
 */
package com.garbelix.operations.service.net

import java.io.File
import java.util.UUID

class AbsoluteFileSystemPathMultipartFormDataFile(
    val absoluteFileSystemPath: String,
    val typex: String
) :
    MultipartFormDataFile {
    /**
     * Each read yields a new random UUID, so repeated reads differ.
     */
    override val name: String
        get() = UUID.randomUUID().toString()
    override val absolutePath: String
        get() = absoluteFileSystemPath
    override val uri: String
        get() = absoluteFileSystemPath
    override val type: String
        get() = typex
    override val size: Long
        get() = File(absoluteFileSystemPath).length()
}
