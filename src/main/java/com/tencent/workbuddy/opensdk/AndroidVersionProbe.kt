/*
 * Returns the target app's version name only when it has an activity for a fixed share URI whose
 * metadata declares protocol version 1. Otherwise, or if the package is missing or access is
 * denied, it returns null.
 */
package com.tencent.workbuddy.opensdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

internal class AndroidVersionProbe(context: Context) {
    private val packageManager = context.applicationContext.packageManager

    fun installedVersionName(): String? =
        try {
            val probe = Intent(Intent.ACTION_VIEW, Uri.parse("workbuddy-opensdk://share"))
                .setPackage("com.tencent.workbuddy.app")
            val activity = packageManager.resolveActivity(
                probe,
                PackageManager.GET_META_DATA,
            )
            // A missing activity, missing metadata or a different value fails the comparison with
            // 1, so the version is never read.
            val hasContract = activity?.activityInfo?.metaData
                ?.getInt("com.tencent.workbuddy.opensdk.protocolVersion") == 1
            if (!hasContract) null
            else packageManager.getPackageInfo("com.tencent.workbuddy.app", 0).versionName
        } catch (_: PackageManager.NameNotFoundException) {
            null
        } catch (_: SecurityException) {
            null
        }
}
