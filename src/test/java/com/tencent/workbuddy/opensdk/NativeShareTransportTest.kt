package com.tencent.workbuddy.opensdk

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.tencent.workbuddy.opensdk.stubs.TargetAppStandIn
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeShareTransportTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The session root that the tests inspect and tamper with, under this test's cache directory.
     */
    private val outgoing = File(app.cacheDir, "workbuddy-open-sdk-outgoing")

    @Before
    fun setUp() {
        // Registering twice throws ShareInitializationException, so each test starts from a
        // cleared registration.
        WorkBuddyOpen.clearRegistrationForTests()
        // Robolectric's package has no signing certificate until signHost gives it one.
        signHost(app)
        // Each test gets a new cache directory, but FileProvider would still serve the previous
        // test's cached roots.
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() = WorkBuddyOpen.clearRegistrationForTests()

    /** Installs the stand-in at 1.0.0, shares through the default transport, and reads what it got. */
    private fun handOff(request: ShareRequest): TargetAppStandIn.Share {
        TargetAppStandIn.install(app, "1.0.0")
        WorkBuddyOpen.register(app, "app_host", "kid-1")
        val result = runBlocking { WorkBuddyOpen.share(request) }
        // The status is checked before reading the launch, so a refused share fails here with its
        // status.
        assertEquals(ShareStatus.HANDED_OFF, result.status)
        val share = requireNotNull(TargetAppStandIn.nextShare(app))
        assertEquals(result.requestId, share.link.getQueryParameter("requestId"))
        assertEquals("app_host", share.link.getQueryParameter("appId"))
        assertEquals(app.packageName, share.link.getQueryParameter("callerPackage"))
        return share
    }

    /** The bytes the stand-in read for a media, checked against the size and digest the link names. */
    private fun media(share: TargetAppStandIn.Share, prefix: String): ByteArray {
        val bytes = requireNotNull(share.media[share.link.getQueryParameter("${prefix}Uri")])
        assertEquals(bytes.size.toString(), share.link.getQueryParameter("${prefix}ByteCount"))
        // sha256 gives lowercase hex, which is the form the link is expected to carry.
        assertEquals(sha256(bytes), share.link.getQueryParameter("${prefix}Sha256"))
        return bytes
    }

    @Test
    fun handsOffText() {
        val share = handOff(TextShareRequest("hello", SignaturePayload("kid-1", "signed"), suggestions = listOf("Summarize")))
        assertEquals("text", share.link.getQueryParameter("type"))
        assertEquals("hello", share.link.getQueryParameter("text"))
        assertEquals("kid-1", share.link.getQueryParameter("kid"))
        assertEquals("signed", share.link.getQueryParameter("signature"))
        assertEquals(listOf("Summarize"), share.link.getQueryParameters("suggestion"))
        // Text stages no media, so the launch grants no URIs.
        assertEquals(emptyMap<String, ByteArray>(), share.media)
    }

    @Test
    fun handsOffALink() {
        // The URL contains its own ? and = and must come back unchanged.
        val share = handOff(LinkShareRequest("https://example.com/a?b=c", metadata = ShareMetadata(title = "Page")))
        assertEquals("https://example.com/a?b=c", share.link.getQueryParameter("url"))
        assertEquals("Page", share.link.getQueryParameter("title"))
    }

    @Test
    fun handsOffAnImageWithItsThumbnail() {
        // Distinct width and height show which value lands in mediaWidth and which in mediaHeight.
        val image = png(3, 2)
        val thumbnail = png(1, 1)
        val share = handOff(ImageShareRequest(ShareMediaSource.fromBytes(image), metadata = ShareMetadata(thumbnail = ShareMediaSource.fromBytes(thumbnail))))
        assertArrayEquals(image, media(share, "media"))
        assertArrayEquals(thumbnail, media(share, "thumbnail"))
        assertEquals("image/png", share.link.getQueryParameter("mediaMimeType"))
        assertEquals("3", share.link.getQueryParameter("mediaWidth"))
        assertEquals("2", share.link.getQueryParameter("mediaHeight"))
    }

    @Test
    fun handsOffAFile() {
        val share = handOff(FileShareRequest(ShareMediaSource.fromBytes("notes".toByteArray()), fileName = "notes.txt", mimeType = "text/plain"))
        assertArrayEquals("notes".toByteArray(), media(share, "media"))
        assertEquals("notes.txt", share.link.getQueryParameter("mediaFileName"))
        assertEquals("text/plain", share.link.getQueryParameter("mediaMimeType"))
    }

    @Test
    fun providerServesOnlyUnexpiredMediaForReading() {
        val share = handOff(FileShareRequest(ShareMediaSource.fromBytes("notes".toByteArray())))
        val uri = Uri.parse(share.link.getQueryParameter("mediaUri"))
        val resolver = app.contentResolver
        // Writing is refused even on a live, served URI.
        assertThrows(FileNotFoundException::class.java) { resolver.openFileDescriptor(uri, "w") }
        // pathSegments[1] is the session folder. A name other than media or thumbnail in that
        // session is refused.
        val preview = uri.buildUpon().path("outgoing/${uri.pathSegments[1]}/preview").build()
        assertThrows(FileNotFoundException::class.java) { resolver.openFileDescriptor(preview, "r") }
        // An expiry one millisecond in the past makes sessionExpired true, so even reading is
        // refused.
        File(outgoing, "${uri.pathSegments[1]}/.expires").writeText((System.currentTimeMillis() - 1).toString())
        assertThrows(FileNotFoundException::class.java) { resolver.openFileDescriptor(uri, "r") }
    }

    @Test
    fun gateRefusesAMissingOrOldTargetApp() {
        WorkBuddyOpen.register(app, "app_host", "kid-1")
        val text = TextShareRequest("hello")
        assertEquals(ShareErrorCode.UNAVAILABLE, runBlocking { WorkBuddyOpen.share(text) }.errorCode)
        // 0.9.0 parses but is below the minimum, giving UNSUPPORTED_CAPABILITY.
        TargetAppStandIn.install(app, "0.9.0")
        assertEquals(ShareErrorCode.UNSUPPORTED_CAPABILITY, runBlocking { WorkBuddyOpen.share(text) }.errorCode)
        assertNull(TargetAppStandIn.nextShare(app))
    }

    @Test
    fun failedLaunchLeavesNoSessionBehind() {
        TargetAppStandIn.install(app, "1.0.0")
        // Returning itself as the application context keeps the transport on this wrapper, whose
        // startActivity always throws.
        val failing = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun startActivity(intent: Intent) = throw ActivityNotFoundException()
        }
        WorkBuddyOpen.register(app, "app_host", "kid-1", NativeShareTransport(failing))
        // A stale session with no .expires file counts as expired, so the next lease clears it.
        File(outgoing, UUID.randomUUID().toString()).mkdirs()
        val file = FileShareRequest(ShareMediaSource.fromBytes("notes".toByteArray()))
        assertEquals(ShareErrorCode.UNAVAILABLE, runBlocking { WorkBuddyOpen.share(file) }.errorCode)
        // Both the stale session and the one opened for this share must be deleted after the
        // failed launch.
        assertEquals(emptyList<String>(), outgoing.list().orEmpty().toList())
    }
}
