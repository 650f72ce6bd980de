/*
 * Lists why initialization can fail; ALREADY_REGISTERED is the only case.
 */
package com.tencent.workbuddy.opensdk

enum class ShareInitializationErrorCode {
    ALREADY_REGISTERED,
}
