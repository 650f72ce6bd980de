/*
 * Runs one share request end to end. execute calls prepare on the IO dispatcher, which copies each
 * media source into a per-request cache directory through snapshot. It then builds an invocation
 * from those copies and the configuration and hands it to the transport. snapshot enforces size
 * caps, computes a SHA-256 digest and checks image format and dimensions. Every copy is recorded
 * in the shared files list, so the finally block in execute can delete them on success, failure or
 * cancellation.
 */
package com.tencent.workbuddy.opensdk

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * One share call. Each instance holds its own requestId and snapshot files.
 */
internal class ShareCall(
    val requestId: String,
    private val request: ShareRequest,
    private val configuration: ShareConfiguration,
    private val environment: MediaEnvironment,
    private val transport: ShareTransport
) {
    /**
     * Each snapshot target is added before any bytes are written, so a partial copy is still
     * deleted; all entries share one parent directory.
     */
    private val files = mutableListOf<File>()

    /**
     * A SharePreparationException becomes a FAILED result carrying its code, and any other outcome
     * is whatever the transport returns. The finally block still runs on the early return and on
     * cancellation.
     */
    suspend fun execute(): ShareResult {
        return try {
            val invocation = try {
                withContext(Dispatchers.IO) { prepare() }
            } catch (error: SharePreparationException) {
                return ShareResult(requestId, ShareStatus.FAILED, error.code)
            }
            // Checks for cancellation after the IO block finishes, so a call cancelled during
            // preparation never reaches the transport.
            coroutineContext.ensureActive()
            transport.send(invocation)
        } finally {
            deleteSnapshots()
        }
    }

    /**
     * NonCancellable lets this cleanup suspend even when execute is unwinding from cancellation.
     * Deleting the first file's parent afterwards removes the per-request directory, which
     * succeeds only once it is empty.
     */
    private suspend fun deleteSnapshots() = withContext(NonCancellable + Dispatchers.IO) {
        files.forEach { it.delete() }
        files.firstOrNull()?.parentFile?.delete()
    }

    private suspend fun prepare(): ShareInvocation {
        return try {
            // The thumbnail is capped at 256 KiB and must pass the image checks.
            val preparedThumbnail = request.metadata.thumbnail?.let {
                snapshot(it, ShareLimits.THUMBNAIL, true, "thumbnail")
            }
            val metadata = PreparedShareMetadata(request.metadata.title,
                                                 request.metadata.description,
                                                 preparedThumbnail)
            // Images are capped at 20 MiB and files at 100 MiB, and only images get signature and
            // size checks.
            val payload = when (val typed = request) {
                is TextShareRequest -> TextPayload(typed.text)
                is LinkShareRequest -> LinkPayload(typed.url)
                is ImageShareRequest -> ImagePayload(
                    snapshot(typed.image,
                             ShareLimits.IMAGE,
                             true,
                             "image")
                )
                is FileShareRequest -> FilePayload(
                    snapshot(typed.file,
                             ShareLimits.FILE,
                             false,
                             "file",
                             typed.fileName,
                             typed.mimeType)
                )
                else -> error("Request must be validated before preparation")
            }
            ShareInvocation(requestId,
                            configuration.appId,
                            request.signature,
                            configuration.callerIdentity,
                            payload,
                            metadata,
                            request.suggestions)
        } catch (_: IOException) {
            // I/O and security failures from opening, copying or marking snapshots all map to
            // RESOURCE_UNAVAILABLE.
            reject(ShareErrorCode.RESOURCE_UNAVAILABLE)
        } catch (_: SecurityException) {
            reject(ShareErrorCode.RESOURCE_UNAVAILABLE)
        }
    }

    private suspend fun snapshot(source: ShareMediaSource,
                                 limit: Long,
                                 image: Boolean,
                                 role: String,
                                 fileName: String? = null,
                                 mimeHint: String? = null): PreparedShareMedia {
        // The directory is keyed by requestId and the file name by role, so each role maps to a
        // single file within one call.
        val directory = File(environment.cacheDirectory, "workbuddy-open-sdk/$requestId")
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("Snapshot unavailable")
        }
        val target = File(directory, role)
        files += target
        var copied = 0L
        val digest = MessageDigest.getInstance("SHA-256")
        environment.openSource(source).use { input ->
            FileOutputStream(target).use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    // Checking cancellation per 64 KiB chunk stops large copies promptly.
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read < 0) break
                    if (read == 0) continue
                    copied += read
                    // The check runs before the write, so the oversized chunk never lands on disk.
                    // With the 256 KiB limit, 262,144 bytes pass and one more byte rejects.
                    if (copied > limit) reject(ShareErrorCode.PAYLOAD_TOO_LARGE)
                    digest.update(buffer, 0, read)
                    output.write(buffer, 0, read)
                }
            }
        }
        // An empty source is refused even when its size is within the limit.
        if (copied == 0L) reject(ShareErrorCode.INVALID_REQUEST)

        val mime: String
        val dimensions: ImageSize?
        if (image) {
            // Only PNG and JPEG are accepted, detected from the file signature.
            val signature = target.inputStream().use { it.readNBytesCompat(8) }
            val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
            mime = when {
                signature.contentEquals(png) -> "image/png"
                signature.size >= 3 && signature[0] == 0xFF.toByte() &&
                    signature[1] == 0xD8.toByte() && signature[2] == 0xFF.toByte() -> "image/jpeg"
                else -> reject(ShareErrorCode.UNSUPPORTED_MEDIA_TYPE)
            }
            dimensions = environment.imageSize(target)
                ?: reject(ShareErrorCode.UNSUPPORTED_MEDIA_TYPE)
            if (dimensions.width <= 0 || dimensions.height <= 0) {
                reject(ShareErrorCode.UNSUPPORTED_MEDIA_TYPE)
            }
            // Each side may be at most 16384 pixels and the total at most 40 million. For example,
            // 8000 × 6000 = 48,000,000 fails even though both sides fit. The Long multiply avoids
            // Int overflow.
            if (dimensions.width > ShareLimits.IMAGE_EDGE ||
                dimensions.height > ShareLimits.IMAGE_EDGE ||
                dimensions.width.toLong() * dimensions.height > ShareLimits.IMAGE_PIXELS) {
                reject(ShareErrorCode.PAYLOAD_TOO_LARGE)
            }
        } else {
            mime = mimeHint ?: "application/octet-stream"
            dimensions = null
        }
        if (!target.setReadOnly()) throw IOException("Snapshot unavailable")
        // The id is requestId:role and the digest is lowercase hex. When no fileName is given, an
        // image defaults to a name such as "image.png" or "thumbnail.jpg", and a file defaults to
        // "file".
        return PreparedShareMedia("$requestId:$role",
                                  target.toURI().toString(),
                                  copied,
                                  digest.digest().joinToString("") { "%02x".format(it) },
                                  mime,
                                  fileName ?: if (image) {
                                      "$role.${if (mime == "image/png") "png" else "jpg"}"
                                  } else {
                                      "file"
                                  },
                                  dimensions?.width,
                                  dimensions?.height)
    }
}
