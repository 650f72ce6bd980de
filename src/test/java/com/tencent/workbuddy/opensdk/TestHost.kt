/*
 * What the tests and the example need of a Robolectric host: a signing certificate for the host
 * app (a real APK has one, Robolectric's has none), a small real PNG, and a SHA-256 in hex.
 */
package com.tencent.workbuddy.opensdk

import android.app.Application
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.core.content.FileProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

internal fun signHost(app: Application) {
    val signingInfo = SigningInfo()
    shadowOf(signingInfo).setSignatures(arrayOf(Signature(byteArrayOf(1, 2, 3, 4))))
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo
}

internal fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
    ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()

internal fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/**
 * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every test
 * a new cache directory: forget the last test's roots.
 */
internal fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}
