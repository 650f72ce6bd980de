/*
 * Collects share size limits; the media-size caps and the pixel cap are Long, the others Int.
 */
package com.tencent.workbuddy.opensdk

object ShareLimits {
    const val TEXT: Int = 65_536
    const val URL: Int = 16_384
    const val TITLE: Int = 1_024
    const val DESCRIPTION: Int = 4_096
    const val THUMBNAIL: Long = 262_144L
    const val IMAGE: Long = 20_971_520L
    const val FILE: Long = 104_857_600L
    const val IMAGE_EDGE: Int = 16_384
    /**
     * This is below IMAGE_EDGE squared, so 16384 by 4096 (about 67 million) fits both edges yet
     * exceeds it.
     */
    const val IMAGE_PIXELS: Long = 40_000_000L
}
