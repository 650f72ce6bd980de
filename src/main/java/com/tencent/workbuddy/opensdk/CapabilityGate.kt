/*
 * Single-method check mapping an optional minimum version to an optional share error code.
 */
package com.tencent.workbuddy.opensdk

internal fun interface CapabilityGate {
    fun failureFor(minimumVersion: AppVersion?): ShareErrorCode?
}
