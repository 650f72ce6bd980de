/*
 * A transport that delivers nothing: every invocation fails with NOT_IMPLEMENTED for its request id.
 */
package com.tencent.workbuddy.opensdk

internal class UnimplementedShareTransport : ShareTransport {
    override suspend fun send(request: ShareInvocation): ShareResult =
        ShareResult(request.requestId, ShareStatus.FAILED, ShareErrorCode.NOT_IMPLEMENTED)
}
