/*
 * Enumerates why a share can fail, from registration and signature errors to oversized payloads.
 */
package com.tencent.workbuddy.opensdk

enum class ShareErrorCode {
    NOT_REGISTERED,
    INVALID_REQUEST,
    INVALID_SIGNATURE,
    NOT_IMPLEMENTED,
    UNAVAILABLE,
    UNSUPPORTED_CAPABILITY,
    TRANSPORT_FAILURE,
    RESOURCE_UNAVAILABLE,
    UNSUPPORTED_MEDIA_TYPE,
    PAYLOAD_TOO_LARGE,
}
