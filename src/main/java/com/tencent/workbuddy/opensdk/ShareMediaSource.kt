/*
 * Models the three places media to share can come from: an in-memory byte array, a local file, or
 * a content URI. The factory methods return the base type. Only the byte variant snapshots its
 * input, and its size, stream and getter all read that private copy.
 */
package com.tencent.workbuddy.opensdk

import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream

/**
 * Binary media source.
 */
sealed class ShareMediaSource {
    /** Raw bytes copied when the source is created. */
    class Bytes(bytes: ByteArray) : ShareMediaSource() {
        /**
         * The copy is taken at construction, so later writes to the caller's array never reach
         * byteCount, openStream or bytes.
         */
        private val storage = bytes.copyOf()

        internal val byteCount: Int get() = storage.size
        /**
         * Each call returns a new stream over the same snapshot, starting at offset zero.
         */
        internal fun openStream(): InputStream = ByteArrayInputStream(storage)

        /**
         * Defensive copy of the private snapshot.
         *
         * Mutating the returned array can never affect this source or any concurrent transport.
         */
        val bytes: ByteArray get() = storage.copyOf()
    }
    class LocalFile(val file: File) : ShareMediaSource()
    class ContentUri(val uri: Uri) : ShareMediaSource()

    companion object {
        @JvmStatic fun fromBytes(bytes: ByteArray): ShareMediaSource = Bytes(bytes)
        @JvmStatic fun fromFile(file: File): ShareMediaSource = LocalFile(file)
        @JvmStatic fun fromContentUri(uri: Uri): ShareMediaSource = ContentUri(uri)
    }
}
