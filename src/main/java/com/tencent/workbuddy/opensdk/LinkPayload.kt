/*
 * Wraps a link's URL as a share payload tagged with the LINK share type.
 */
package com.tencent.workbuddy.opensdk

class LinkPayload(
    val url: String,
) : SharePayload(ShareType.LINK)
