/*
 * Holds the caller's signature, metadata and suggestions. The share type is derived from the
 * concrete subclass, and ShareValidator rejects any request whose type is null.
 */
package com.tencent.workbuddy.opensdk

/**
 * Caller-authored share request.
 *
 * Suggestions are copied when the request is created and only their first three values are kept.
 */
open class ShareRequest(
    val signature: SignaturePayload? = null,
    val metadata: ShareMetadata = ShareMetadata(),
    suggestions: List<String> = emptyList(),
) {
    /**
     * take(3) builds a new list, so five labels keep the first three, and later edits to the
     * caller's list don't show.
     */
    private val suggestionSnapshot: List<String> = suggestions.take(3)

    /** Defensive copy of the at-most-three labels retained at construction. */
    val suggestions: List<String> get() = suggestionSnapshot.toList()

    /**
     * The base class and any subclass other than these four yield null.
     */
    val type: ShareType?
        get() = when (this) {
            is TextShareRequest -> ShareType.TEXT
            is LinkShareRequest -> ShareType.LINK
            is ImageShareRequest -> ShareType.IMAGE
            is FileShareRequest -> ShareType.FILE
            else -> null
        }
}
