/*
 * Three outcomes of an install check, where UNKNOWN means the query itself failed.
 */
package com.tencent.workbuddy.opensdk

enum class AppInstallationStatus {
    DETECTED,
    NOT_DETECTED,
    UNKNOWN,
}
