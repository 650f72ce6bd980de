/*
 * The key id and the signature text that the host's server made for one share request.
 */
package com.tencent.workbuddy.opensdk

class SignaturePayload(
    val kid: String,
    val signature: String,
)
