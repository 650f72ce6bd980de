/*
 * Reports whether one fixed package is installed by running a package query and mapping its
 * outcome to a three-state status: success gives DETECTED, a missing package NOT_DETECTED, and
 * permission or binder failures UNKNOWN.
 */
package com.tencent.workbuddy.opensdk

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.RemoteException

internal class AndroidAppInstallationProbe(
    private val queryPackage: (String, Int) -> PackageInfo,
) {
    constructor(packageManager: PackageManager) : this(packageManager::getPackageInfo)

    fun check(): AppInstallationStatus {
        // Binder failures may surface either as RemoteException or wrapped in a RuntimeException.
        return try {
            queryPackage(TARGET_PACKAGE, 0)
            AppInstallationStatus.DETECTED
        } catch (error: PackageManager.NameNotFoundException) {
            AppInstallationStatus.NOT_DETECTED
        } catch (error: SecurityException) {
            AppInstallationStatus.UNKNOWN
        } catch (error: RemoteException) {
            AppInstallationStatus.UNKNOWN
        } catch (error: RuntimeException) {
            // Only a RuntimeException whose cause is a RemoteException counts as a binder failure;
            // any other is rethrown to the caller.
            if (error.cause is RemoteException) AppInstallationStatus.UNKNOWN else throw error
        }
    }

    private companion object {
        const val TARGET_PACKAGE = "com.tencent.workbuddy.app"
    }
}
