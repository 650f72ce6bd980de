/*
 * Holds a prepared media resource's identity, size, digest and type; width and height may be null.
 */
package com.tencent.workbuddy.opensdk

class PreparedShareMedia(
    val resourceId: String,
    val localUri: String,
    val byteCount: Long,
    val sha256: String,
    val mimeType: String,
    val fileName: String,
    val width: Int? = null,
    val height: Int? = null,
)
