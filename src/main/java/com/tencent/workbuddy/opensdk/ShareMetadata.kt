package com.tencent.workbuddy.opensdk

/** Optional labels and a small cover image. */
class ShareMetadata(
    val title: String? = null,
    val description: String? = null,
    val thumbnail: ShareMediaSource? = null,
)
