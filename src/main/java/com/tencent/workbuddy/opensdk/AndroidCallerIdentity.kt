/*
 * Holds a package name of 1 to 256 letters, digits, dots or underscores and a non-empty list of
 * 64-character uppercase hex SHA-256 fingerprints, stored and returned as copies.
 */
package com.tencent.workbuddy.opensdk

class AndroidCallerIdentity(
    val packageName: String,
    certificateFingerprints: List<String>,
) {
    private val fingerprints = certificateFingerprints.toList()
    val certificateFingerprints: List<String>
        get() = fingerprints.toList()

    init {
        require(packageName.matches(Regex("[A-Za-z0-9._]{1,256}"))) { "Invalid package name" }
        require(
            fingerprints.isNotEmpty() &&
                fingerprints.all { it.matches(Regex("[A-F0-9]{64}")) },
        ) { "Missing or invalid SHA-256 certificate fingerprints" }
    }
}
