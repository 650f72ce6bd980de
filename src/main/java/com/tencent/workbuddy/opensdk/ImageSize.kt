/*
 * A width and height pair for an image, with no range checks.
 */
package com.tencent.workbuddy.opensdk

data class ImageSize(
    val width: Int,
    val height: Int,
)
