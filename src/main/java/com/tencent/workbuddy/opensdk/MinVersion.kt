/*
 * Wraps an interface implementation in a dynamic proxy that checks each call's @MinVersion
 * requirement against a CapabilityGate before forwarding it. Object methods are answered by the
 * proxy itself. Every other method must carry the annotation and take a ShareCall as its first
 * argument. A gate failure becomes a FAILED ShareResult for that request instead of a call into
 * the implementation.
 */
package com.tencent.workbuddy.opensdk

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

internal fun <T : Any> versionedApi(
    type: Class<T>,
    gate: CapabilityGate,
    implementation: T,
): T {
    return type.cast(
        Proxy.newProxyInstance(
            type.classLoader,
            arrayOf(type),
            InvocationHandler { proxy, method, arguments ->
                if (method.declaringClass == Any::class.java) {
                    // equals compares identity with the first argument and hashCode uses the
                    // identity hash, so a proxy equals only itself.
                    return@InvocationHandler when (method.name) {
                        "toString" -> "Versioned(${type.simpleName})"
                        "equals" -> proxy === arguments?.firstOrNull()
                        "hashCode" -> System.identityHashCode(proxy)
                        else -> error("Unsupported Object method")
                    }
                }
                // A method without the annotation throws IllegalStateException rather than running
                // unchecked.
                val requirement = method.getAnnotation(MinVersion::class.java)
                    ?: error("SDK API ${method.name} must declare @MinVersion")
                // For a suspend method the continuation is appended last, so the first argument is
                // still the ShareCall.
                val call = arguments?.firstOrNull() as? ShareCall
                    ?: error("@MinVersion requires a share call context")
                // A requirement of -1.-1.-1 means no minimum version.
                gate.failureFor(requirement.takeUnless { it.major == -1 && it.minor == -1 && it.patch == -1 }
                    ?.let { AppVersion(it.major, it.minor, it.patch) })
                    ?.let { return@InvocationHandler ShareResult(call.requestId, ShareStatus.FAILED, it) }
                // A non-null failure from the gate returns early above, so the implementation runs
                // only when the gate passes.
                try {
                    method.invoke(implementation, *arguments.orEmpty())
                } catch (cause: InvocationTargetException) {
                    // Rethrows the implementation's own exception instead of the reflection
                    // wrapper.
                    throw cause.targetException
                }
            },
        ),
    )
}

/** The lowest target app version a method needs; -1.-1.-1 means no minimum. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
internal annotation class MinVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
)
