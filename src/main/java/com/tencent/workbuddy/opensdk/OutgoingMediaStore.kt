/*
 * Stages a share's media in a session folder workbuddy-open-sdk-outgoing/<uuid> under a directory,
 * as the files media and thumbnail that WorkBuddyShareFileProvider serves. A lease tracks one
 * session and its content URIs. Handing off writes the session's .expires time, after which the
 * session is served until then; released and expired sessions have their URIs revoked and are
 * deleted.
 */
package com.tencent.workbuddy.opensdk

import java.io.File
import java.net.URI
import java.util.UUID

/**
 * A missing, unreadable or non-numeric .expires file counts as expired, and an expiry equal to the
 * current time is already expired.
 */
internal fun sessionExpired(session: File): Boolean {
    val expiry = runCatching { File(session, ".expires").readText().toLong() }.getOrNull()
    return expiry == null || expiry <= System.currentTimeMillis()
}

internal class OutgoingMediaStore(
    private val directory: File,
    private val mediaUriForFile: (File) -> String,
    private val revokeMediaUri: (String) -> Unit,
) {
    /** One session folder; resources maps each staged media's resourceId to its content URI. */
    class Lease(val session: File) {
        val resources = mutableMapOf<String, String>()
        val uris = mutableListOf<String>()
    }

    /**
     * Releases each session whose .expires has passed or was never written, then opens a new one.
     */
    fun newLease(): Lease {
        val root = File(directory, "workbuddy-open-sdk-outgoing")
        root.listFiles()?.forEach { session ->
            if (sessionExpired(session)) {
                val stale = Lease(session)
                listOf("media", "thumbnail").map { File(session, it) }.filter(File::isFile)
                    .forEach { stale.uris += mediaUriForFile(it) }
                release(stale)
            }
        }
        return Lease(File(root, UUID.randomUUID().toString()).apply { mkdirs() })
    }

    /** Copies an image's or a file's media and the thumbnail; text and links stage nothing. */
    fun populate(lease: Lease, invocation: ShareInvocation, checkpoint: () -> Unit) {
        val media = when (val payload = invocation.payload) {
            is ImagePayload -> payload.image
            is FilePayload -> payload.file
            else -> null
        }
        stage(lease, media, "media", checkpoint)
        stage(lease, invocation.metadata.thumbnail, "thumbnail", checkpoint)
    }

    private fun stage(lease: Lease, media: PreparedShareMedia?, name: String, checkpoint: () -> Unit) {
        if (media == null) return
        checkpoint()
        val target = File(lease.session, name)
        File(URI(media.localUri)).inputStream().use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        val uri = mediaUriForFile(target)
        lease.resources[media.resourceId] = uri
        lease.uris += uri
    }

    /** Marks the session as the target app's until it expires, then runs the launch. */
    fun <T> handoff(lease: Lease, launch: () -> T): T {
        File(lease.session, ".expires").writeText((System.currentTimeMillis() + LIFETIME_MILLIS).toString())
        return launch()
    }

    fun release(lease: Lease) {
        lease.uris.forEach(revokeMediaUri)
        lease.session.deleteRecursively()
    }

    private companion object {
        /** How long the target app may read a handed-off session. */
        const val LIFETIME_MILLIS = 30 * 60 * 1000L
    }
}
