/*
 * Encodes a prepared share as the workbuddy-opensdk://share link that the target app opens, with
 * every field of the invocation as a query parameter and each media as its content URI.
 */
package com.tencent.workbuddy.opensdk

import android.net.Uri

internal object ShareWire {
    /**
     * Encodes the share as a link; resources maps each media's resourceId to its content URI, as
     * filled in by OutgoingMediaStore.stage. The type is written in lower case, so TEXT becomes
     * "text".
     */
    fun encode(invocation: ShareInvocation, resources: Map<String, String>): String {
        val link = Uri.Builder().scheme("workbuddy-opensdk").authority("share")
            .appendQueryParameter("protocolVersion", invocation.protocolVersion.toString())
            .appendQueryParameter("requestId", invocation.requestId)
            .appendQueryParameter("appId", invocation.appId)
            .appendQueryParameter("clientPlatform", invocation.clientPlatform)
            .appendQueryParameter("type", invocation.type.name.lowercase())
            .appendQueryParameter("callerPackage", invocation.callerIdentity.packageName)
        // Each fingerprint adds another callerFingerprint parameter, so a reader needs
        // getQueryParameters to get them all. With no fingerprints, the parameter is left out.
        invocation.callerIdentity.certificateFingerprints.forEach {
            link.appendQueryParameter("callerFingerprint", it)
        }
        // An unsigned request carries neither kid nor signature.
        invocation.signature?.let {
            link.appendQueryParameter("kid", it.kid).appendQueryParameter("signature", it.signature)
        }
        // Images and files both use the "media" prefix, so only the type parameter tells them
        // apart.
        when (val payload = invocation.payload) {
            is TextPayload -> link.appendQueryParameter("text", payload.text)
            is LinkPayload -> link.appendQueryParameter("url", payload.url)
            is ImagePayload -> media(link, "media", payload.image, resources)
            is FilePayload -> media(link, "media", payload.file, resources)
        }
        // A null title or description is left out of the link rather than sent as an empty value.
        invocation.metadata.title?.let { link.appendQueryParameter("title", it) }
        invocation.metadata.description?.let { link.appendQueryParameter("description", it) }
        // A thumbnail gets the "thumbnail" prefix, giving thumbnailUri, thumbnailSha256 and the
        // rest.
        invocation.metadata.thumbnail?.let { media(link, "thumbnail", it, resources) }
        // Suggestions repeat one parameter in list order. An empty list adds nothing.
        invocation.suggestions.forEach { link.appendQueryParameter("suggestion", it) }
        return link.build().toString()
    }

    /** A media without a staged content URI is refused, so no local path reaches the link. */
    private fun media(link: Uri.Builder, prefix: String, media: PreparedShareMedia, resources: Map<String, String>) {
        // With the "media" prefix this yields mediaUri, mediaByteCount, mediaSha256, mediaMimeType
        // and mediaFileName. A media with no staged URI fails here with IllegalArgumentException.
        link.appendQueryParameter("${prefix}Uri", requireNotNull(resources[media.resourceId]) { "Unstaged media" })
            .appendQueryParameter("${prefix}ByteCount", media.byteCount.toString())
            .appendQueryParameter("${prefix}Sha256", media.sha256)
            .appendQueryParameter("${prefix}MimeType", media.mimeType)
            .appendQueryParameter("${prefix}FileName", media.fileName)
        // Width and height appear only when known. The 3×2 PNG in the tests gives mediaWidth 3 and
        // mediaHeight 2.
        media.width?.let { link.appendQueryParameter("${prefix}Width", it.toString()) }
        media.height?.let { link.appendQueryParameter("${prefix}Height", it.toString()) }
    }
}
