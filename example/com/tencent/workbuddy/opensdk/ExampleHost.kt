/*
 * A short example host app, run under Robolectric on its own: mvn -q test -Dtest=ExampleHost
 * It gives the host a signing certificate, installs the target app's stand-in, checks the
 * installation, registers with the default transport, shares a text, a link, a PNG with a
 * thumbnail and a file, and prints each result and what the stand-in received.
 */
package com.tencent.workbuddy.opensdk

import com.tencent.workbuddy.opensdk.stubs.TargetAppStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun shareEachKind() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        signHost(app)
        TargetAppStandIn.install(app, "1.0.0")
        println("Target app: ${WorkBuddyOpen.checkAppInstallation(app)}")
        WorkBuddyOpen.register(app, "app_example", "kid-1")

        val picture = png(4, 3)
        val report = "Quarterly report".toByteArray()
        val shares = listOf<Pair<ShareRequest, ByteArray?>>(
            TextShareRequest("Hello from the example host") to null,
            LinkShareRequest("https://example.com/article?id=7") to null,
            ImageShareRequest(
                ShareMediaSource.fromBytes(picture),
                metadata = ShareMetadata(title = "A picture", thumbnail = ShareMediaSource.fromBytes(png(1, 1))),
            ) to picture,
            FileShareRequest(ShareMediaSource.fromBytes(report), fileName = "report.txt", mimeType = "text/plain") to report,
        )
        for ((request, sent) in shares) {
            val result = WorkBuddyOpen.share(request)
            println("${request.type}: ${result.status}${result.errorCode?.let { " $it" }.orEmpty()}")
            val received = TargetAppStandIn.nextShare(app) ?: continue
            received.link.getQueryParameter("text")?.let { println("  text: $it") }
            received.link.getQueryParameter("url")?.let { println("  url: $it") }
            val media = received.media[received.link.getQueryParameter("mediaUri")]
            if (media != null) {
                println("  media: ${received.link.getQueryParameter("mediaFileName")}, ${media.size} bytes, same as sent: ${media.contentEquals(sent)}")
            }
            received.media[received.link.getQueryParameter("thumbnailUri")]?.let { println("  thumbnail: ${it.size} bytes") }
        }
    }
}
