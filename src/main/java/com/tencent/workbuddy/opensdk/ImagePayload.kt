/*
 * An image share payload carrying prepared media, tagged with ShareType.IMAGE.
 */
package com.tencent.workbuddy.opensdk

class ImagePayload(
    val image: PreparedShareMedia,
) : SharePayload(ShareType.IMAGE)
