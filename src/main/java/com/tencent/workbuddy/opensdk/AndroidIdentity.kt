/*
 * Builds an AndroidCallerIdentity for the host app by reading its own package's signing
 * certificates and hashing each one with SHA-256 into uppercase hex; it throws when no
 * certificates come back.
 */
package com.tencent.workbuddy.opensdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

internal object AndroidIdentity {
    fun capture(context: Context): AndroidCallerIdentity {
        val host = context.applicationContext
        val packageName = host.packageName
        // API 28 and later use the signing-certificate flag and signingInfo, while older releases
        // fall back to the deprecated signatures field.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION")
            PackageManager.GET_SIGNATURES
        }
        val info = host.packageManager.getPackageInfo(packageName, flags)
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            info.signatures
        }
        if (signatures.isNullOrEmpty()) throw IllegalStateException("Host signing certificates unavailable")
        // Each byte is masked to 0 to 255 and printed as two uppercase hex digits, giving 64
        // characters, and duplicate fingerprints are dropped.
        val fingerprints = signatures.map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02X".format(it.toInt() and 0xff) }
        }.distinct()
        return AndroidCallerIdentity(packageName, fingerprints)
    }
}
