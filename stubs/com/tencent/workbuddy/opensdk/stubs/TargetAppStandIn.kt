/*
 * A plain stand-in for the target app (com.tencent.workbuddy.app), for Robolectric tests and the
 * example only, not the real app. It installs the package with a given version name and an
 * activity that answers ACTION_VIEW workbuddy-opensdk://share under protocol version 1, and reads
 * what a share handed it: the launched link and the bytes behind each granted content URI, opened
 * through the ContentResolver.
 */
package com.tencent.workbuddy.opensdk.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import org.robolectric.Shadows.shadowOf

object TargetAppStandIn {
    const val PACKAGE = "com.tencent.workbuddy.app"

    /** What one share handed the app: its link, and the bytes behind each URI, by URI text. */
    class Share(val link: Uri, val media: Map<String, ByteArray>)

    fun install(app: Application, versionName: String) {
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            this.versionName = versionName
        })
        val activity = ActivityInfo().apply {
            packageName = PACKAGE
            name = "$PACKAGE.ShareActivity"
            metaData = Bundle().apply { putInt("com.tencent.workbuddy.opensdk.protocolVersion", 1) }
        }
        packages.addOrUpdateActivity(activity)
        packages.addIntentFilterForActivity(
            ComponentName(PACKAGE, activity.name),
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("workbuddy-opensdk")
                addDataAuthority("share", null)
            },
        )
    }

    /** The next share launched at the app, or null when none was. */
    fun nextShare(app: Application): Share? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        if (intent.`package` != PACKAGE || intent.action != Intent.ACTION_VIEW) return null
        val clip = intent.clipData
        val uris = (0 until (clip?.itemCount ?: 0)).map { clip!!.getItemAt(it).uri }
        return Share(
            requireNotNull(intent.data),
            uris.associate { uri ->
                uri.toString() to requireNotNull(app.contentResolver.openInputStream(uri)).use { it.readBytes() }
            },
        )
    }
}
