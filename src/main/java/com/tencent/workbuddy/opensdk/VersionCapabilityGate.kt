/*
 * Gates each call on the target app's installed version, asked for anew on every call: no version
 * gives UNAVAILABLE, an unparsable one or one below the minimum UNSUPPORTED_CAPABILITY.
 */
package com.tencent.workbuddy.opensdk

internal class VersionCapabilityGate(
    private val versionName: () -> String?,
) : CapabilityGate {
    override fun failureFor(minimumVersion: AppVersion?): ShareErrorCode? {
        val name = versionName() ?: return ShareErrorCode.UNAVAILABLE
        val installed = AppVersion.parse(name) ?: return ShareErrorCode.UNSUPPORTED_CAPABILITY
        return if (minimumVersion != null && installed < minimumVersion) ShareErrorCode.UNSUPPORTED_CAPABILITY else null
    }
}
