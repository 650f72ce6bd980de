/*
 * A file share payload carrying prepared media, tagged with ShareType.FILE.
 */
package com.tencent.workbuddy.opensdk

class FilePayload(
    val file: PreparedShareMedia,
) : SharePayload(ShareType.FILE)
