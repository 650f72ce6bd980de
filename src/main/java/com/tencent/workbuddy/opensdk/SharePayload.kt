package com.tencent.workbuddy.opensdk

/** Payload specific to exactly one media type. */
sealed class SharePayload(val type: ShareType)
