/*
 * Holds the fully prepared data for one share, with the protocol version fixed at 1 and the
 * platform fixed as android.
 */
package com.tencent.workbuddy.opensdk

class ShareInvocation(
    val requestId: String,
    val appId: String,
    val signature: SignaturePayload?,
    val callerIdentity: AndroidCallerIdentity,
    val payload: SharePayload,
    val metadata: PreparedShareMetadata = PreparedShareMetadata(),
    suggestions: List<String> = emptyList(),
) {
    /**
     * Keeps only the first three suggestions, so five become three; copying here and on each read
     * keeps the stored list unchanged.
     */
    private val suggestionSnapshot: List<String> = suggestions.take(3)

    val suggestions: List<String>
        get() = suggestionSnapshot.toList()

    val protocolVersion: Int
        get() = 1

    val type: ShareType
        get() = payload.type

    val clientPlatform: String
        get() = "android"
}
