/*
 * Requests sharing plain text, handing the signature, metadata and suggestions to the
 * ShareRequest base.
 */
package com.tencent.workbuddy.opensdk

class TextShareRequest(
    val text: String,
    signature: SignaturePayload? = null,
    metadata: ShareMetadata = ShareMetadata(),
    suggestions: List<String> = emptyList(),
) : ShareRequest(signature, metadata, suggestions)
