package com.tencent.workbuddy.opensdk

/**
 * Caller-visible acknowledgement for one share request.
 *
 * @property requestId Identifier of the acknowledged request.
 * @property status Local acknowledgement state.
 * @property errorCode Failure code, if any.
 */
data class ShareResult(
    val requestId: String,
    val status: ShareStatus,
    val errorCode: ShareErrorCode? = null,
)
