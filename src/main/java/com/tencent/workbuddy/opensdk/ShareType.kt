/*
 * Enumerates the four share kinds that ShareValidator resolves and checks.
 */
package com.tencent.workbuddy.opensdk

enum class ShareType {
    TEXT,
    LINK,
    IMAGE,
    FILE,
}
