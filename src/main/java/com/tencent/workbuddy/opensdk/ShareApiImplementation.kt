/*
 * Implements every share operation by running the ShareCall itself; it performs no version check,
 * which versionedApi adds around it.
 */
package com.tencent.workbuddy.opensdk

internal class ShareApiImplementation : ShareApi {
    override suspend fun shareText(call: ShareCall): ShareResult = call.execute()

    override suspend fun shareLink(call: ShareCall): ShareResult = call.execute()

    override suspend fun shareImage(call: ShareCall): ShareResult = call.execute()

    override suspend fun shareFile(call: ShareCall): ShareResult = call.execute()
}
