/*
 * Wraps plain text as a share payload tagged with the TEXT share type.
 */
package com.tencent.workbuddy.opensdk

class TextPayload(
    val text: String,
) : SharePayload(ShareType.TEXT)
