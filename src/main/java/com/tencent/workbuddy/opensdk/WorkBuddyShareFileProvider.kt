/*
 * Serves outgoing share files read-only, and only for paths outgoing/<uuid>/media or
 * outgoing/<uuid>/thumbnail whose session directory holds an unexpired .expires timestamp; every
 * refusal is a FileNotFoundException.
 */
package com.tencent.workbuddy.opensdk

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException

class WorkBuddyShareFileProvider : FileProvider() {
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (mode != "r") throw FileNotFoundException("Read-only resource")
        val segments = uri.pathSegments
        // For example, outgoing/<uuid>/media passes, while a fourth segment or the name preview is
        // refused.
        if (
            segments.size != 3 ||
            segments[0] != "outgoing" ||
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"
                .toRegex().matches(segments[1]).not() ||
            segments[2] !in setOf("media", "thumbnail")
        ) throw FileNotFoundException("Resource unavailable")
        val session = File(requireNotNull(context).cacheDir, "workbuddy-open-sdk-outgoing/${segments[1]}")
        if (sessionExpired(session)) throw FileNotFoundException("Resource expired")
        return super.openFile(uri, mode) ?: throw FileNotFoundException("Resource unavailable")
    }
}
