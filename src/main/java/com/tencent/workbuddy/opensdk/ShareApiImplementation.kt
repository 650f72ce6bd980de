/*
 * Implements every share operation by running the ShareCall itself; it performs no version check,
 * which versionedApi adds around it.
 */
package com.tencent.workbuddy.opensdk

internal class ShareApiImplementation : ShareApi {
    override suspend fun shareText(request: ShareCall): ShareResult = request.execute()

    override suspend fun shareLink(request: ShareCall): ShareResult = request.execute()

    override suspend fun shareImage(request: ShareCall): ShareResult = request.execute()

    override suspend fun shareFile(request: ShareCall): ShareResult = request.execute()
}
