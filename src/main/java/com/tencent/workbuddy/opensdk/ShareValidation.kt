/*
 * Throws SharePreparationException with the code; its Nothing return type lets callers use it
 * inside elvis expressions.
 */
package com.tencent.workbuddy.opensdk

fun reject(code: ShareErrorCode): Nothing {
    throw SharePreparationException(code)
}
