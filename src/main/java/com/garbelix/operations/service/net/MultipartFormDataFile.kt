package com.garbelix.operations.service.net

/**
 * A file sent as one part of a multipart form upload.
 */
interface MultipartFormDataFile {
    /**
     * name and type go into the part's header, and the bytes are read from absolutePath.
     */
    val name: String
    val absolutePath: String
    val uri: String
    val type: String
    val size: Long
}
