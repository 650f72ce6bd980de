/*
 * Thrown by reject while a share is checked or prepared; callers turn its code into a FAILED
 * result.
 */
package com.tencent.workbuddy.opensdk

class SharePreparationException(
    val code: ShareErrorCode,
) : RuntimeException(code.name)
