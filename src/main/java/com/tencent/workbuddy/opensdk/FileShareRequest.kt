/*
 * File share request: a media source plus an optional file name and MIME type, with the remaining
 * fields passed to ShareRequest.
 */
package com.tencent.workbuddy.opensdk

class FileShareRequest(
    val file: ShareMediaSource,
    signature: SignaturePayload? = null,
    metadata: ShareMetadata = ShareMetadata(),
    val fileName: String? = null,
    val mimeType: String? = null,
    suggestions: List<String> = emptyList(),
) : ShareRequest(signature, metadata, suggestions)
