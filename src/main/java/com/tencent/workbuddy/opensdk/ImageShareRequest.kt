/*
 * Image share request built from a media source, with signature, metadata and suggestions passed
 * to ShareRequest.
 */
package com.tencent.workbuddy.opensdk

class ImageShareRequest(
    val image: ShareMediaSource,
    signature: SignaturePayload? = null,
    metadata: ShareMetadata = ShareMetadata(),
    suggestions: List<String> = emptyList(),
) : ShareRequest(signature, metadata, suggestions)
