/*
 * Keeps one process-wide registration and sends each share request through signature checking,
 * validation and a version-gated API. Registering stores the configuration, the gated API, the
 * transport and the media environment, and share returns a NOT_REGISTERED failure until that has
 * happened. Writes to the registration are serialized by a lock. share reads it without locking
 * and relies on the volatile field to see a finished registration. Each share gets a fresh request
 * id, and a result that does not carry that id is replaced by a failure.
 */
package com.tencent.workbuddy.opensdk

import android.content.ContentResolver
import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/** Public entry point for the WorkBuddy Open SDK. */
class WorkBuddyOpen private constructor() {
    companion object {
        /**
         * Bundles everything share needs from one registration, so a call never mixes values from
         * two registrations.
         */
        private class Registration(
            val configuration: ShareConfiguration,
            val api: ShareApi,
            val transport: ShareTransport,
            val media: MediaEnvironment,
        )

        private val registrationLock = Any()
        /**
         * Written only under registrationLock; share reads it once without the lock.
         */
        @Volatile private var registration: Registration? = null

        @JvmStatic
        val officialWebsiteUrl: String
            get() = "https://www.vendor.example/"

        /** Checks whether the official WorkBuddy application is installed. */
        @JvmStatic
        fun checkAppInstallation(context: Context): AppInstallationStatus =
            AndroidAppInstallationProbe(context.packageManager).check()

        /** Registers the host-provided identity, key id, and transport for later shares. */
        @JvmStatic
        fun register(
            context: Context,
            appId: String,
            kid: String,
            transport: ShareTransport = NativeShareTransport(context),
        ) {
            // Identity capture, the version probe and the content resolver are wrapped in
            // factories, so they run only inside the locked check, after no earlier registration
            // was found. The stored media opener keeps the application context's resolver, not the
            // context that was passed in.
            register(
                configuration = {
                    ShareConfiguration(
                        appId = appId,
                        kid = kid,
                        callerIdentity = AndroidIdentity.capture(context),
                    )
                },
                gate = { VersionCapabilityGate(AndroidVersionProbe(context)::installedVersionName) },
                transport = transport,
                media = {
                    val applicationContext = context.applicationContext
                    val resolver = applicationContext.contentResolver
                    MediaEnvironment(applicationContext.cacheDir, { source -> openStream(resolver, source) })
                },
            )
        }

        /**
         * Uses the JVM temporary directory for media instead of an Android cache directory;
         * checkNotNull throws IllegalStateException if that property is absent.
         */
        internal fun register(
            configuration: ShareConfiguration,
            gate: CapabilityGate,
            transport: ShareTransport = UnimplementedShareTransport(),
        ) = register(
            configuration = configuration,
            gate = gate,
            media = MediaEnvironment(File(checkNotNull(System.getProperty("java.io.tmpdir")))),
            transport = transport,
        )

        /**
         * Wraps ready-made values in constant factories for the locked overload.
         */
        internal fun register(
            configuration: ShareConfiguration,
            gate: CapabilityGate,
            media: MediaEnvironment,
            transport: ShareTransport = UnimplementedShareTransport(),
        ) = register({ configuration }, { gate }, transport, { media })

        internal fun register(
            configuration: () -> ShareConfiguration,
            gate: () -> CapabilityGate,
            transport: ShareTransport = UnimplementedShareTransport(),
            media: () -> MediaEnvironment = {
                MediaEnvironment(File(checkNotNull(System.getProperty("java.io.tmpdir"))))
            },
        ) {
            // Check-and-set under the lock, so of two concurrent calls only one succeeds and the
            // other gets ALREADY_REGISTERED. If a factory throws, the field stays null and
            // registering can be retried.
            synchronized(registrationLock) {
                if (registration != null) throw ShareInitializationException(ShareInitializationErrorCode.ALREADY_REGISTERED)
                registration = Registration(
                    configuration = configuration(),
                    api = versionedApi(
                        ShareApi::class.java,
                        gate(),
                        ShareApiImplementation(),
                    ),
                    transport = transport,
                    media = media(),
                )
            }
        }

        @JvmStatic
        suspend fun share(request: ShareRequest): ShareResult {
            // Created first so even early failures report an id.
            val requestId = UUID.randomUUID().toString()
            // Read once into a local, so the whole call uses one registration even if it is
            // cleared meanwhile.
            val current = registration ?: return ShareResult(
                requestId = requestId,
                status = ShareStatus.FAILED,
                errorCode = ShareErrorCode.NOT_REGISTERED,
            )
            val signature = request.signature
            // A request without a signature skips this check; a key id that differs from the
            // registered one fails before validation runs.
            if (signature != null && signature.kid != current.configuration.kid) {
                return ShareResult(requestId, ShareStatus.FAILED, ShareErrorCode.INVALID_SIGNATURE)
            }
            // Only SharePreparationException becomes a FAILED result carrying its code; any other
            // exception propagates to the caller.
            val preparedType = try {
                ShareValidator.validate(request)
            } catch (exception: SharePreparationException) {
                return ShareResult(requestId, ShareStatus.FAILED, exception.code)
            }
            val api = current.api
            val call = ShareCall(
                requestId = requestId,
                request = request,
                configuration = current.configuration,
                environment = current.media,
                transport = current.transport,
            )
            val result = when (preparedType) {
                ShareType.TEXT -> api.shareText(call)
                ShareType.LINK -> api.shareLink(call)
                ShareType.IMAGE -> api.shareImage(call)
                ShareType.FILE -> api.shareFile(call)
            }
            // A result that does not carry this request's id is treated as a transport failure.
            return if (result.requestId != requestId) {
                ShareResult(requestId, ShareStatus.FAILED, ShareErrorCode.TRANSPORT_FAILURE)
            } else {
                result
            }
        }

        internal fun clearRegistrationForTests() {
            // Lets register succeed again afterwards.
            synchronized(registrationLock) { registration = null }
        }

        /**
         * Turns each media source into a stream. A missing path or a directory, and a null from
         * the resolver, all raise IOException.
         */
        private fun openStream(resolver: ContentResolver, source: ShareMediaSource): InputStream = when (source) {
            is ShareMediaSource.Bytes -> source.openStream()
            is ShareMediaSource.LocalFile -> {
                if (!source.file.isFile) throw IOException("Unavailable resource")
                FileInputStream(source.file)
            }
            is ShareMediaSource.ContentUri ->
                resolver.openInputStream(source.uri) ?: throw IOException("Unavailable resource")
        }
    }
}
