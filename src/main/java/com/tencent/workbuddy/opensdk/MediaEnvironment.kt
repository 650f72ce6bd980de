/*
 * Bundles a cache directory with two replaceable functions: one opens a share media source as an
 * input stream, the other reads an image file's pixel size without decoding its pixels.
 */
package com.tencent.workbuddy.opensdk

import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * In the default opener, content URIs always throw IOException, so they work only with a
 * caller-supplied openSource; the default imageSize returns null when the bounds are not both
 * positive.
 */
internal class MediaEnvironment(
    val cacheDirectory: File,
    val openSource: (ShareMediaSource) -> InputStream = { source ->
        when (source) {
            is ShareMediaSource.Bytes -> source.openStream()
            is ShareMediaSource.LocalFile -> {
                // A missing path or a directory fails here with IOException before any stream is
                // opened.
                if (!source.file.isFile) throw IOException("Unavailable resource")
                FileInputStream(source.file)
            }
            is ShareMediaSource.ContentUri -> throw IOException("URI resolver unavailable")
        }
    },
    val imageSize: (File) -> ImageSize? = { file ->
        // Reads only the image bounds without decoding the pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        if (options.outWidth > 0 && options.outHeight > 0) ImageSize(options.outWidth, options.outHeight) else null
    },
)
