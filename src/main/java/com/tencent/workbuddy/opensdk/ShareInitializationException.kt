/*
 * Thrown by WorkBuddyOpen.register when it cannot register, such as on a second registration.
 */
package com.tencent.workbuddy.opensdk

class ShareInitializationException(
    val code: ShareInitializationErrorCode,
) : RuntimeException(code.name)
