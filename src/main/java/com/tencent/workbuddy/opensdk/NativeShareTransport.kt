/*
 * Hands a share request to the WorkBuddy app through an explicit ACTION_VIEW intent, staging its
 * media in the app cache and exposing it as FileProvider URIs. A process-wide mutex runs one send
 * at a time. Each send opens a lease, fills it on the IO dispatcher, encodes the link from the
 * lease's resources, then launches inside the store's handoff on the main thread. The lease is
 * released only when the launch did not complete, and the caught exceptions become FAILED results
 * with an error code.
 */
package com.tencent.workbuddy.opensdk

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.TransactionTooLargeException
import androidx.core.content.FileProvider
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Serializes sends, stages the request's media into a lease, then hands it off to WorkBuddy. */
internal class NativeShareTransport(context: Context) : ShareTransport {
    private val application = context.applicationContext
    /**
     * The revoke callback parses the stored text back into a Uri, so the store must keep the exact
     * string produced by the FileProvider lambda.
     */
    private val outgoing = OutgoingMediaStore(
        directory = application.cacheDir,
        mediaUriForFile = { file ->
            FileProvider.getUriForFile(
                application,
                "${application.packageName}.workbuddy.opensdk.files",
                file,
            ).toString()
        },
        revokeMediaUri = { uriText ->
            application.revokeUriPermission(Uri.parse(uriText), Intent.FLAG_GRANT_READ_URI_PERMISSION)
        },
    )

    /**
     * SEND_MUTEX is held in the companion, so sends are serialized across every instance, not just
     * this one.
     */
    override suspend fun send(request: ShareInvocation): ShareResult = SEND_MUTEX.withLock {
        val lease = outgoing.newLease()
        // MUST CHANGE WITH CAUTION: cancellation before ownership transfer must never close
        // an uncertain Activity-launch attempt and revoke WorkBuddy's media grant.
        var launched = false
        try {
            withContext(Dispatchers.IO) {
                // The staging context is captured so populate's callback can stop between steps
                // once this coroutine is cancelled.
                val stage = currentCoroutineContext()
                outgoing.populate(lease, request) { stage.ensureActive() }
            }
            // Encoding waits for staging because the link embeds the lease's resources.
            val link = ShareWire.encode(request, lease.resources)
            withContext(Dispatchers.Main.immediate) {
                outgoing.handoff(lease) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        .setPackage("com.tencent.workbuddy.app")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // With three URIs, the first becomes the raw-URI clip and the other two are
                    // added as items. The read flag then covers every clip item, and each URI is
                    // also granted directly to the WorkBuddy package.
                    if (lease.uris.isNotEmpty()) {
                        val uris = lease.uris.map(Uri::parse)
                        intent.clipData = ClipData.newRawUri("WorkBuddy media", uris.first()).apply {
                            uris.drop(1).forEach { addItem(ClipData.Item(it)) }
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        uris.forEach { uri ->
                            application.grantUriPermission(
                                "com.tencent.workbuddy.app",
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            )
                        }
                    }
                    application.startActivity(intent)
                    // This flag is set only after startActivity returns, so an exception from the
                    // launch leaves it false and the finally block releases the lease.
                    launched = true
                    ShareResult(request.requestId, ShareStatus.HANDED_OFF)
                }
            }
        } catch (error: SharePreparationException) {
            ShareResult(request.requestId, ShareStatus.FAILED, error.code)
        } catch (_: ActivityNotFoundException) {
            ShareResult(request.requestId, ShareStatus.FAILED, ShareErrorCode.UNAVAILABLE)
        } catch (_: SecurityException) {
            ShareResult(request.requestId, ShareStatus.FAILED, ShareErrorCode.TRANSPORT_FAILURE)
        } catch (_: TransactionTooLargeException) {
            ShareResult(request.requestId, ShareStatus.FAILED, ShareErrorCode.TRANSPORT_FAILURE)
        } catch (_: IOException) {
            ShareResult(request.requestId, ShareStatus.FAILED, ShareErrorCode.RESOURCE_UNAVAILABLE)
        } catch (_: IllegalArgumentException) {
            ShareResult(request.requestId, ShareStatus.FAILED, ShareErrorCode.RESOURCE_UNAVAILABLE)
        } finally {
            if (!launched) {
                // NonCancellable lets the release finish even when the send itself was cancelled.
                withContext(NonCancellable + Dispatchers.IO) { outgoing.release(lease) }
            }
        }
    }

    private companion object {
        val SEND_MUTEX = Mutex()
    }
}
