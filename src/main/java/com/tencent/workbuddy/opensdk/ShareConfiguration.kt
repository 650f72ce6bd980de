/*
 * Validates identifiers at construction and throws IllegalArgumentException for a malformed appId
 * or kid.
 */
package com.tencent.workbuddy.opensdk

class ShareConfiguration(
    val appId: String,
    val kid: String,
    val callerIdentity: AndroidCallerIdentity,
) {
    init {
        require(appId.matches(Regex("app_[A-Za-z0-9_]{1,60}"))) { "Invalid appId" }
        // kid needs 1 to 128 printable ASCII characters, so a space passes but a tab fails.
        require(kid.length in 1..128 && kid.all { it.code in 0x20..0x7E }) { "Invalid kid" }
    }
}
