/*
 * Declares the four share operations, each taking a ShareCall and marked with the 1.0.0 minimum
 * that versionedApi checks before it forwards a call.
 */
package com.tencent.workbuddy.opensdk

internal interface ShareApi {
    @MinVersion(major = 1, minor = 0, patch = 0)
    suspend fun shareText(call: ShareCall): ShareResult

    @MinVersion(major = 1, minor = 0, patch = 0)
    suspend fun shareLink(call: ShareCall): ShareResult

    @MinVersion(major = 1, minor = 0, patch = 0)
    suspend fun shareImage(call: ShareCall): ShareResult

    @MinVersion(major = 1, minor = 0, patch = 0)
    suspend fun shareFile(call: ShareCall): ShareResult
}
