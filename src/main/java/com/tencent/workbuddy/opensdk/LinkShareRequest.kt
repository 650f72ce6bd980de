/*
 * Requests sharing a URL, handing the signature, metadata and suggestions to the ShareRequest
 * base.
 */
package com.tencent.workbuddy.opensdk

class LinkShareRequest(
    val url: String,
    signature: SignaturePayload? = null,
    metadata: ShareMetadata = ShareMetadata(),
    suggestions: List<String> = emptyList(),
) : ShareRequest(signature, metadata, suggestions)
