/*
 * Lists the three outcomes a transport can report for a share.
 */
package com.tencent.workbuddy.opensdk

/**
 * Outcome reported by a [ShareTransport].
 */
enum class ShareStatus {
    HANDED_OFF,
    CANCELLED,
    FAILED,
}
