/*
 * Contract for delivering an invocation and suspending until its result exists.
 */
package com.tencent.workbuddy.opensdk

/** Sends an invocation and returns its [ShareResult]. */
interface ShareTransport {
    suspend fun send(request: ShareInvocation): ShareResult
}
