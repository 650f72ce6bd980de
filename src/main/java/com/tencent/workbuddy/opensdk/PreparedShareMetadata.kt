/*
 * Optional title, description and prepared thumbnail for a share, all null by default.
 */
package com.tencent.workbuddy.opensdk

class PreparedShareMetadata(
    val title: String? = null,
    val description: String? = null,
    val thumbnail: PreparedShareMedia? = null,
)
