/*
 * Checks a request before it is sent. validate resolves the type, bounds the metadata and
 * suggestions, then applies the rules for text, link, image or file requests. It stops at the
 * first failure by throwing through reject, so callers learn of problems only from the thrown
 * code. String limits count UTF-8 bytes in bounded, byte sizes are checked in media, and links go
 * through validURL.
 */
package com.tencent.workbuddy.opensdk

import java.net.URI
import java.net.URISyntaxException

internal object ShareValidator {
    /** Checks the request's values against their limits and returns its type. */
    fun validate(request: ShareRequest): ShareType {
        // A plain ShareRequest is malformed and gets INVALID_REQUEST; any other unrecognized
        // subclass gets UNSUPPORTED_CAPABILITY.
        val type = request.type ?: reject(
            if (request.javaClass == ShareRequest::class.java)
                ShareErrorCode.INVALID_REQUEST
            else ShareErrorCode.UNSUPPORTED_CAPABILITY
        )

        // The shared checks run first, so a 2,000-byte title fails with PAYLOAD_TOO_LARGE even
        // when the text is also blank.
        bounded(request.metadata.title, ShareLimits.TITLE)
        bounded(request.metadata.description, ShareLimits.DESCRIPTION)
        request.suggestions.forEach { bounded(it, 1_048_576) }
        request.metadata.thumbnail?.let { media(it, ShareLimits.THUMBNAIL) }
        when (request) {
            is TextShareRequest -> {
                // Blankness is tested before length: empty text (all is true on it) or text of
                // only spaces gets INVALID_REQUEST, not a size error.
                if (request.text.all { whitespace(it.code) }) reject(ShareErrorCode.INVALID_REQUEST)
                bounded(request.text, ShareLimits.TEXT)
            }
            is LinkShareRequest -> {
                bounded(request.url, ShareLimits.URL)
                if (!validURL(request.url)) reject(ShareErrorCode.INVALID_REQUEST)
            }
            is ImageShareRequest -> media(request.image, ShareLimits.IMAGE)
            is FileShareRequest -> {
                media(request.file, ShareLimits.FILE)
                request.fileName?.let {
                    // Shape is checked before size, so "a/b" is INVALID_REQUEST at any length.
                    val valid = it.isNotEmpty() && it != "." && it != ".." &&
                        it.none { ch -> ch == '/' || ch == '\\' || ch < ' ' || ch == '\u007F' }
                    if (!valid) reject(ShareErrorCode.INVALID_REQUEST)
                    bounded(it, 255)
                }
                request.mimeType?.let {
                    // Only a bare type/subtype passes: "image/png" matches, while "text/plain;
                    // charset=utf-8" fails on the space, semicolon and equals sign.
                    if (!it.matches("[A-Za-z0-9!#$&^_.+-]+/[A-Za-z0-9!#$&^_.+-]+".toRegex())) reject(ShareErrorCode.INVALID_REQUEST)
                    bounded(it, 127)
                }
            }
        }
        return type
    }

    /**
     * Counts the UTF-8 length as it goes and throws as soon as the running total passes the limit.
     * With a limit of 1,024, 341 copies of "€" (3 bytes each) make 1,023 and pass, while 342 make
     * 1,026 and fail.
     */
    private fun bounded(value: String?, limit: Int) {
        if (value == null) return
        var utf8 = 0
        var i = 0
        while (i < value.length) {
            val ch = value[i++]
            // A proper pair encodes one supplementary character in four UTF-8 bytes, and any
            // unpaired surrogate makes the string malformed.
            if (ch.isHighSurrogate()) {
                if (i == value.length || !value[i++].isLowSurrogate()) {
                    reject(ShareErrorCode.INVALID_REQUEST)
                }
                utf8 += 4
            } else if (ch.isLowSurrogate()) {
                reject(ShareErrorCode.INVALID_REQUEST)
            } else {
                utf8 += when {
                    ch.code < 0x80 -> 1
                    ch.code < 0x800 -> 2
                    else -> 3
                }
            }
            if (utf8 > limit) reject(ShareErrorCode.PAYLOAD_TOO_LARGE)
        }
    }

    /**
     * Only in-memory bytes are sized here; a file only needs a non-empty path, and a URI needs the
     * content scheme and an authority.
     */
    private fun media(source: ShareMediaSource, limit: Long) {
        when (source) {
            is ShareMediaSource.Bytes -> {
                if (source.byteCount == 0)
                    reject(ShareErrorCode.INVALID_REQUEST)
                if (source.byteCount > limit)
                    reject(ShareErrorCode.PAYLOAD_TOO_LARGE)
            }
            is ShareMediaSource.LocalFile -> {
                if (source.file.path.isEmpty()) reject(ShareErrorCode.INVALID_REQUEST)
            }
            is ShareMediaSource.ContentUri -> {
                if (source.uri.scheme != "content" || source.uri.authority.isNullOrEmpty()) reject(ShareErrorCode.INVALID_REQUEST)
            }
        }
    }

    /** Accepts only http(s) URLs whose authority is a plain host name or bracketed IP literal, without user info. */
    private fun validURL(value: String): Boolean {
        // The authority must be a dotted host name, optionally ending in a dot, or a bracketed
        // literal containing a colon, plus an optional port of at most five digits. URI reports -1
        // when no port is given, and the range check bounds the five digits.
        return try {
            // Whitespace, control characters, DEL or a backslash anywhere makes the URL invalid
            // before it is parsed.
            if (value.any { whitespace(it.code) || it < ' ' || it == '\u007F' || it == '\\' }) return false
            val url = URI(value)
            // An opaque URI such as mailto:x has no authority, and the resulting empty string
            // fails the host pattern.
            val authority = url.rawAuthority.orEmpty()
            (url.scheme.equals("http", true) || url.scheme.equals("https", true)) &&
                authority.matches(
                    ("(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?" +
                        "(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.?|" +
                        "\\[(?=[0-9A-Fa-f:.]*:)[0-9A-Fa-f:.]+\\])(?::[0-9]{1,5})?").toRegex()
                ) &&
                !url.host.isNullOrEmpty() &&
                url.rawUserInfo == null &&
                url.port in -1..65_535
        } catch (_: URISyntaxException) {
            false
        }
    }

    /**
     * The check works on single UTF-16 units, and every listed code point fits in one. validate
     * treats text made only of these characters as blank.
     */
    internal fun whitespace(code: Int): Boolean {
        // Java's \s class plus Unicode spaces, NEL and U+FEFF.
        return code in 0x9..0xD || code == 0x20 || code == 0x85 || code == 0xA0 ||
            code == 0x1680 || code in 0x2000..0x200A || code == 0x2028 || code == 0x2029 ||
            code == 0x202F || code == 0x205F || code == 0x3000 || code == 0xFEFF
    }
}
