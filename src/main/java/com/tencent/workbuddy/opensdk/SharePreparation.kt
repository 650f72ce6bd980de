/*
 * Holds a stream helper that gathers a fixed number of bytes across short reads.
 */
package com.tencent.workbuddy.opensdk

import java.io.InputStream

/** Reads up to [count] bytes, returning fewer if the stream ends first. */
internal fun InputStream.readNBytesCompat(count: Int): ByteArray {
    val output = ByteArray(count)
    var offset = 0
    while (offset < count) {
        val read = read(output, offset, count - offset)
        // A negative return means end of stream, so the result is trimmed to the bytes actually
        // read.
        if (read < 0) break
        offset += read
    }
    return output.copyOf(offset)
}
